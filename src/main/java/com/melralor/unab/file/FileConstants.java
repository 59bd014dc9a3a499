package com.melralor.unab.file;

/**
 * constants use to access the files functionality.
 */
public class FileConstants {

    /**
     * ws name of the files per client
     */
    public static final String FILE_GET_FILE_BY_COURSE_CLIENT = "fileGetFilesByCourseClientV2";

    /**
     * constructor.
     */
    public FileConstants() {

    }
}
