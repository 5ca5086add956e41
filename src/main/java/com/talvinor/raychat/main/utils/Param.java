/*
 * Holds one request key and value for OkHttpManager, which reads the fields directly.
 */
package com.talvinor.raychat.main.utils;

/**
 * 请求参数
 */
public class Param {
    String key;
    String value;

    public Param(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
