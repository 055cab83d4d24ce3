/*
 * Tags each node of a parsed expression with a kind held in one int of bit flags. Category bits
 * mark numeric, string, boolean, variable, literal and operator values, and a specific operator is
 * the operator bit plus a low value. The setters write the whole tag at once, so a node has
 * exactly one kind at a time. Most predicates compare the tag exactly, while isBoolean and
 * isOperator test a single bit and so also match combined tags.
 */
package oracle.jakarta.jms;

public class AQjmsParserExpr
{
   public static final int  EXPR_UNDEF          = 0;
   public static final int  EXPR_NUMERIC        = 1;
   public static final int  EXPR_STRING         = 0x2;
   public static final int  EXPR_BOOLEAN        = 0x4;
   public static final int  EXPR_VARIABLE       = 0x8;
   public static final int  EXPR_LITERAL        = 0x10;
   public static final int  EXPR_OPERATOR       = 0x40;

   /**
    * Operator codes combine the operator bit with a low value: EQ is 0x41 and NE is 0x42.
    * isOperator is true for both, while isNumeric, which compares exactly against 1, is false.
    */
   private static final int EXPR_OP_EQ                  = EXPR_OPERATOR|0x1;
   private static final int EXPR_OP_NE                  = EXPR_OPERATOR|0x2;

   /**
    * Starts as EXPR_UNDEF, so isUndefined holds until a setter runs.
    */
   private int        type = EXPR_UNDEF;

   // Text of the expression.
   private String        str;

   AQjmsParserExpr()
   {
      str = null;
   }

   public void setType(int type)
   {
      this.type = type;
   }

   public void setString(String str)
   {
      this.str = str;
   }

   public int getType()
   {
      return type;
   }

   public String getString()
   {
      return str;
   }

   public boolean isNumeric()
   {
      return type == EXPR_NUMERIC;
   }

   public boolean isVariable()
   {
      // The exact compare keeps the IS NOT NULL operator, 0x48, from counting as a variable even
      // though it carries the 0x8 bit.
      return type == EXPR_VARIABLE;
   }

   public boolean isString()
   {
      return type == EXPR_STRING;
   }

   public boolean isBoolean()
   {
      return (type & EXPR_BOOLEAN) != 0;
   }

   public boolean isUndefined()
   {
      return type == EXPR_UNDEF;
   }

   public boolean isOperator()
   {
      return (type & EXPR_OPERATOR) != 0;
   }

   public boolean isEqualOperator()
   {
      return type == EXPR_OP_EQ;
   }

   public boolean isNotEqualOperator()
   {
      return type == EXPR_OP_NE;
   }

   public boolean isBooleanLiteral()
   {
      // A boolean literal is 0x14, so it also passes isBoolean. A plain boolean set by
      // setTypeBoolean (0x4) passes isBoolean but fails this test.
      return type == (EXPR_BOOLEAN|EXPR_LITERAL);
   }

   public void setTypeString()
   {
      setType(EXPR_STRING);
   }

   public void setTypeNumeric()
   {
      setType(EXPR_NUMERIC);
   }

   public void setTypeBoolean()
   {
      setType(EXPR_BOOLEAN);
   }

   public void setTypeVariable()
   {
      setType(EXPR_VARIABLE);
   }

   public void setTypeOperator()
   {
      setType(EXPR_OPERATOR);
   }

   public void setTypeEqualOperator()
   {
      setType(EXPR_OP_EQ);
   }

   public void setTypeNotEqualOperator()
   {
      setType(EXPR_OP_NE);
   }

   public void setTypeBooleanLiteral()
   {
      setType(EXPR_BOOLEAN|EXPR_LITERAL);
   }

   /* -- operator types for IS NULL and IS NOT NULL clauses */
   private static final int EXPR_OP_IS_NULL_CLAUSE      = EXPR_OPERATOR|0x3;
   /**
    * These take low values 3 and 8, after EQ (1) and NE (2). A new operator needs an unused low
    * value under EXPR_OPERATOR that does not set the EXPR_BOOLEAN bit, which isBoolean() tests.
    */
   private static final int EXPR_OP_IS_NOT_NULL_CLAUSE  = EXPR_OPERATOR|0x8;

   void setTypeIsNullClauseOperator()
   {
      setType(EXPR_OP_IS_NULL_CLAUSE);
   }

   boolean isTypeIsNullClauseOperator()
   {
      return type == EXPR_OP_IS_NULL_CLAUSE;
   }

   void setTypeIsNotNullClauseOperator()
   {
      setType(EXPR_OP_IS_NOT_NULL_CLAUSE);
   }

   boolean isTypeIsNotNullClauseOperator()
   {
      return type == EXPR_OP_IS_NOT_NULL_CLAUSE;
   }
}
