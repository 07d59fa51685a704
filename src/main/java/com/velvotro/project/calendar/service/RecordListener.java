/*
 * Callbacks RecordService fires once recording has started and once it has stopped, the second one
 * with the output file path.
 */
package com.velvotro.project.calendar.service;

public interface RecordListener {

    void onStartRecord();

    void onStopRecord(String saveFile);
}
