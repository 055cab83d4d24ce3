/*
 * Serializable boolean flag whose methods all lock the instance, so testAndSet reads and replaces
 * the value as one step.
 */
package oracle.jakarta.jms;

import java.io.Serializable;

final public class Tset implements Serializable
{
   public Tset(boolean val)
   {
      m_val = val;
   }

   synchronized public boolean test()
   {
      return m_val;
   }

   synchronized public void set(boolean nval)
   {
      m_val = nval;
   }

   synchronized public boolean testAndSet(boolean nval)
   {
      // Gives the prior value: a flag at false set to true returns false.
      boolean ret = m_val;
      m_val = nval;
      return ret;
   }

   private boolean m_val = false;
   static final long serialVersionUID = -2483619647567846128L;
}
