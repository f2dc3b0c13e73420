package com.bj.wenwen.uitls;

/**
 * Held by AddCheckReportActivity, which calls none of its members.
 */
public class FileUtil {
}
