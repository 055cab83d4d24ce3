/**
 * Treats every type in this package as non-null unless annotated otherwise.
 */
@NullMarked
package com.jalverex.connector.awssns.configuration.iam;

import org.jspecify.annotations.NullMarked;
