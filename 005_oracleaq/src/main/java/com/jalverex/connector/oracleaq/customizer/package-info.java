/**
 * Makes types in this package non-null unless annotated otherwise, per JSpecify.
 */
@NullMarked
package com.jalverex.connector.oracleaq.customizer;

import org.jspecify.annotations.NullMarked;
