/**
 * Declares parameters, return values and fields in this package non-null by default.
 */
@NonNullApi
@NonNullFields
package com.jalverex.connector.awssqs.customizer;

import org.springframework.lang.NonNullApi;
import org.springframework.lang.NonNullFields;
