/**
 * Treats every type in this package as non-null unless annotated otherwise.
 */
@NullMarked
package com.jalverex.connector.awssns.interceptors;

import org.jspecify.annotations.NullMarked;
