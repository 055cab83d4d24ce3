/**
 * Treats every type in this package as non-null unless annotated otherwise.
 */
@NullMarked
package com.jalverex.connector.awssns.exception;

import org.jspecify.annotations.NullMarked;
