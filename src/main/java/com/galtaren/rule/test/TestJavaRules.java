/*
 * Builds a one-rule rule set whose condition and action are Java snippets given as source strings.
 * It then runs the set five times against a plain Object and prints the milliseconds each pass
 * took.
 */
package com.galtaren.rule.test;

import com.galtaren.rule.JavaAction;
import com.galtaren.rule.JavaActionC;
import com.galtaren.rule.JavaCondition;
import com.galtaren.rule.JavaConditionC;
import com.galtaren.rule.Rule;
import com.galtaren.rule.RuleC;
import com.galtaren.rule.RuleExecutionException;
import com.galtaren.rule.RuleSet;
import com.galtaren.rule.RuleSetC;

public class TestJavaRules {

  public void test() {

    RuleSet rs = new RuleSetC();

    JavaCondition jc = new JavaConditionC();
    jc.setImports("import java.util.*;");
    // The condition script has to hand back a value, so the snippet ends by returning a Boolean.
    jc.setScript("System.out.println(\"Hello World from JavaCondition....\");\nreturn new Boolean(true);");

    JavaAction ja = new JavaActionC();
    ja.setImports("import java.util.*;");
    ja.setScript("System.out.println(\"Hello World from JavaAction...\");");

    Rule rule = new RuleC();
    rule.setCondition(jc);
    rule.addAction(ja);

    rs.addRule(rule);

    try {
      for (int i = 0; i < 5; i++) {
        long now = System.currentTimeMillis();
        rs.execute(new Object());
        long then = System.currentTimeMillis();
        System.out.println(then - now + "ms.");
      }
    } catch (RuleExecutionException e) {
      e.printStackTrace();
    }

  }

  public static void main(String[] args) {
    TestJavaRules t = new TestJavaRules();
    t.test();
    // System.exit ends the JVM even if rule execution left non-daemon threads running.
    System.exit(0);
  }

}
