package com.galtaren.message.query;

/**
 * A result to be sent to the caller in a message
 */
public class ResultItem {
   /**
    * num is set by addResultItem(Object, int); its meaning comes from the caller.
    */
   protected int num;
   protected Object result;

   public int getNum() {
      return num;
   }

   public void setNum(int i) {
      this.num = i;
   }

   public Object getResult() {
      return result;
   }

   public void setResult(Object obj) {
      this.result = obj;
   }

}
