/*
 * Holds a single file name, fixed at construction.
 */
package com.garvelor.renww.entity;

public class CameraFileEntity {
    private String name;

    public CameraFileEntity(String name) {
        this.name = name;
    }
}
