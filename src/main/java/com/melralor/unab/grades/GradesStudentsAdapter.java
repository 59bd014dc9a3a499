package com.melralor.unab.grades;

import android.app.Activity;

import com.melralor.unab.grades.model.StudentsVO;

import java.util.List;

/**
 * Rows of a course's students. Same row as the students-with-grades list; a student of this list
 * carries no grade, so that text stays empty.
 */
public class GradesStudentsAdapter extends GradesStudentsWithGradesAdapter {

    public GradesStudentsAdapter(Activity context, List<StudentsVO> objects) {
        super(context, objects);
    }
}
