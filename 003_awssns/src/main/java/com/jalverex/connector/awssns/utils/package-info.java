/**
 * Types and members in this package are non-null unless marked Nullable.
 */
@NullMarked
package com.jalverex.connector.awssns.utils;

import org.jspecify.annotations.NullMarked;
