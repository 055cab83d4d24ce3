/**
 * Treats parameters, return values and fields in this package as non-null by default.
 */
@NonNullApi
@NonNullFields
package com.jalverex.connector.awssqs.util;

import org.springframework.lang.NonNullApi;
import org.springframework.lang.NonNullFields;
