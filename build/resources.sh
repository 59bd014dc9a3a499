#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# puts their classes on the class path, makes R with Debian's aapt from src/main/res and the AARs'
# res/, and writes Robolectric's test_config.properties.
set -euo pipefail
T=target
U=$T/aar-unpacked
G=$T/generated-sources/aapt
rm -rf "$U" "$G"
mkdir -p "$U" "$G" "$T/classes" "$T/test-classes/com/android/tools"

SRES=()
PKGS=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    d="$U/$name"
    unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"; done
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && PKGS+=("$pkg")
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        # Debian's aapt is API 29: drop newer qualifiers and rewrite the syntax it rejects.
        find "$d/res" -maxdepth 1 -type d -regextype egrep -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
        find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
            s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
            s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g;
            s/<attr\s+format="[^"]*"\s+(name="android:[^"]*")/<attr $1/g;
            s/<dimen name="([^"]*)">([^<]*%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g;
        ' {} +
        find "$d/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
        SRES+=(-S "$d/res")
    fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${SRES[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$G" -F "$T/resources.ap_"

# The app's R keeps non-final nested classes; each library's R is a set of empty subclasses of
# them, so library code finds its ids (the JVM resolves the static fields in the superclass).
APPR="$G/com/melralor/unab/R.java"
perl -pi -e 's/public static final class (\w+)/public static class $1/' "$APPR"
NESTED=$(grep -o 'public static class \w*' "$APPR" | awk '{print $4}')
for pkg in $(printf '%s\n' "${PKGS[@]}" | sort -u); do
    [ "$pkg" = com.melralor.unab ] && continue
    dir="$G/${pkg//.//}"
    mkdir -p "$dir"
    {
        echo "package $pkg;"
        echo "public final class R {"
        for n in $NESTED; do echo "    public static final class $n extends com.melralor.unab.R.$n {}"; done
        echo "}"
    } > "$dir/R.java"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.melralor.unab
PROPS
