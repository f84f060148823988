package com.galtaren.finance.dateGeneration;

/**
 * A <code>MoveableFeastDateRule</code> is a <code>DateRule</code> which satisfies dates that are associated
 * with the moveable feast date rule, either before, on, or after the moveable feast date for a given 
 * year, depending on the roll property.
 *
 */
public interface MoveableFeastDateRule extends ExplicitDateRule {

    /**
     * Get/set moveableFeastDate
     * 
     * @new attributeType="MoveableFeast"
     */
    public MoveableFeast getMoveableFeast();

    /**
     * Get/set roll.  
     * 
     * Acceptable values mean the following:
     * -1 = not mapped to -> implies a -, +, + => -,+,0 mapping
     * 0 = maps this day to the def. date 
     * 1 = maps this day to +1 of def. date
     * 2 = maps this day to +2 of def. date
     * 3 = maps this day to +3 of def. date
     * -2 = maps this day to +2 of def. date, implying +=>- mapping
     * -3 = maps this day to +3 of def. date, implying +=>- mapping
     * 
     * Indirectly, this permits us to have the pattern:
     *      +,-,0,0,0 days of week for the moveable feast date for a given year
     * 
     * @return int
     * @new attributeType="int"
     */
    public int getRoll();

    public void setMoveableFeast(MoveableFeast moveableFeast);

    public void setRoll(int roll);

}
