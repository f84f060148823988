package com.galtaren.time;

/**
 * Interface containing static flags for each of the months in the year.
 * Meant for implementation.
 */
public interface MonthFlags
{
    /**
     * Each month has its own bit, so a set of months is combined with OR, for example JAN | DEC =
     * 4097. The trailing comments show each value in octal.
     */
    short JAN = 1 << 0;  // 001
    short FEB = 1 << 1;  // 002
    short MAR = 1 << 2;  // 004
    short APR = 1 << 3;  // 010 
    short MAY = 1 << 4;  // 020
    short JUN = 1 << 5;  // 040
    
    short JUL = 1 << 6;  // 100
    short AUG = 1 << 7;  // 200
    short SEP = 1 << 8;  // 400
    short OCT = 1 << 9;  // 1000
    short NOV = 1 << 10;  // 2000
    short DEC = 1 << 11; // 4000
   
}
