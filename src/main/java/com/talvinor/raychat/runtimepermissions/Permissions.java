/*
 * Three results a permission lookup can report: granted, denied or not found.
 */
package com.talvinor.raychat.runtimepermissions;

enum Permissions {
    GRANTED,
    DENIED,
    NOT_FOUND
}
