package com.galtaren.security;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Constants of the external (one-time password) authentication service. The return codes that
 * mean a wrong one-time password or challenge are given, comma-separated, by the system property
 * IDC.Security.Vasco.InvalidOTPErrorCodes.
 */
public class VascoExternalAuthenticationConstantsC {
    public static final String INVALID_OTP_ERRORCODES_PROPERTY = "IDC.Security.Vasco.InvalidOTPErrorCodes";

    /**
     * Read once when the class loads, so later changes to the property are not seen. Spaces around
     * the commas are dropped, repeats collapse, and order is kept.
     */
    public static final Set<String> INVALID_OTP_ERRORCODES = Collections.unmodifiableSet(
            new LinkedHashSet<String>(Arrays.asList(
                    System.getProperty(INVALID_OTP_ERRORCODES_PROPERTY, "").trim().split("\\s*,\\s*"))));

    private VascoExternalAuthenticationConstantsC() {
    }
}
