/*
 * Maps a numeric data type code to DataType; only 103 is recognized, and every other code gives
 * UNKNOWN.
 */
package com.obronex.casecontroller.communication.cdf;

public enum DataType {
    UNKNOWN, MAN_OFFON;


    public static DataType from(int i) {
        switch (i) {
            case 103:
                return MAN_OFFON;
        }

        return UNKNOWN;
    }

}
