package com.jalverex.connector.core.jsonschema.annotation.keyword.custom;

/**
 * Whether a schema property is shown to the user; a HIDDEN property keeps its fixed value.
 */
public enum SolaceSchemaVisibility {
  /**
   * VISIBLE is the default of SolacePropertySchema.visibility().
   */
  VISIBLE, HIDDEN
}
