/*
 * Enumerates eight order cancellation reasons and maps a raw code back to its constant. Each
 * reason pairs a numeric code from 1 to 8 with a description fetched from CancellationCodes for
 * that same code.
 */
package com.galtaren.model.dealing;

import com.galtaren.finance.dealing.CancellationCodes;

public enum OrderCancellationCode {
    /**
     * Each description is looked up once, when the enum class initialises, and stored in its
     * constant, so a later change in what CancellationCodes returns is not reflected here.
     */
    ORGANIZATION_INACTIVE(1, CancellationCodes.getDescription(1)),
    LEGALENTITY_INACTIVE(2, CancellationCodes.getDescription(2)),
    USER_INACTIVE(3, CancellationCodes.getDescription(3)),
    USER_LOGOUT(4, CancellationCodes.getDescription(4)),
    SYSTEM_SHUTDOWN(5, CancellationCodes.getDescription(5)),
    UNFILLED_BELOW_MINTRADE_SIZE(6, CancellationCodes.getDescription(6)),
    ORDER_CANCEL_REPLACE(7, CancellationCodes.getDescription(7)),
    CIRCUIT_BREAKER(8, CancellationCodes.getDescription(8));
    
    private int code;
    private String description;

    OrderCancellationCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Maps codes with an explicit switch rather than by ordinal. Any code outside 1 to 8, such as
     * 0 or 9, falls through and yields null, so callers must check the result.
     */
    public static OrderCancellationCode fromCode(int code) {
        switch (code) {
            case 1:
                return ORGANIZATION_INACTIVE;
            case 2:
                return LEGALENTITY_INACTIVE;
            case 3:
                return USER_INACTIVE;
            case 4:
                return USER_LOGOUT;
            case 5:
                return SYSTEM_SHUTDOWN;
            case 6:
                return UNFILLED_BELOW_MINTRADE_SIZE;
            case 7:
                return ORDER_CANCEL_REPLACE;
            case 8:
                return CIRCUIT_BREAKER;
        }
        return null;
    }
}
