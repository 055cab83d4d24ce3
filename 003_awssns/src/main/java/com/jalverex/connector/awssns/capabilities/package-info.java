/**
 * Makes every type in this package non-null by default under JSpecify rules.
 */
@NullMarked
package com.jalverex.connector.awssns.capabilities;

import org.jspecify.annotations.NullMarked;
