/*
 * Nine package-private value kinds; TRUE and FALSE are separate constants.
 */
package com.nhn.plist;

enum PlistValueType {
    INTEGER, STRING, REAL, DATA, DATE, DICT, ARRAY, TRUE, FALSE
}
