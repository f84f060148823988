package com.galtaren.finance.creditLimit;

import com.galtaren.rule.RuleSetAction;

//CreditLimit Action . Interface

public interface CreditLimitAction extends RuleSetAction {
}
