package com.garvelor.renww.entity;

/** A picture for the page: its file and its data URI. */
public class CameraEntity {
    private CameraFileEntity file;
    private String content;

    public void setFile(CameraFileEntity file) {
        this.file = file;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
