/*
 * Holds the game's user-facing texts in one fixed table and returns them by position, so callers
 * name each message by its integer index rather than by a key. The lookup keeps no other state and
 * does no formatting: the leading "#0" or "#1" and markers such as "%0" come back exactly as
 * written.
 */
package com.velletra;

public final class GameStrings {

    /**
     * Only row 0 exists, and getString reads only that row. Entries are addressed by position, so
     * inserting or removing one shifts the index of every later text. Entries joined with + count
     * as a single item, with their line breaks embedded as \n characters.
     */
    private static String[][] strings = {
    {
    "#1Sound on?",
    "",
    "#0Collect all achievements.",
    "On",
    "Off",
    "#1whacked crocs: %0",
    "New Achievement!",
    "#1 20K",
    "#1 Unerring",
    "#1 Predator",
    "#1 Chicken Farmer",
    "#1 Fly Trap Killer",
    "#1 Lunch Breaker",
    "#1 Power Saver",
    "#1 Away Out Master",
    "#0 Collect 20000 points.",
    "#0Whack 200 crocs without missing any.",
    "#0Whack 10000 crocs.",
    "#0Collect 20 chickens during one game.",
    "#0Whack 20 crocs with fly trap during one game.",
    "#0Whack 20 crocs , while they eating the chicken, during one game.",
    "#0Whack 100 crocs without being bitten.",
    "#0Reach 100 Away Outs duting one game.",
    "#1Your Score",
    "#1Your best score: %0",
    "#1Hits in the row: %0",
    "#1Achievements",
    "Skip",
    "Menu",
    "#1Select",
    "Please wait",
    "#1Next",
    "#1Let's start",
    "#0Whack crocs emerging from the water using numeric keys 1, 4, 7 and 3, 6, 9.",
    "#0Whack crocs emerging from the water using numeric keys 1, 2, 3 and 4, 5, 6.",
    "#0Whack crocs emerging from the water by hitting the spots on the screen where they appear.",
    "#0Rocket Fuel: will regain your energy lost in fight with crocs.",
    "#0Fly trap: will decrease your effectiveness in the fight against crocs.",
    "#0Armoured oar: will increase your effectiveness in the fight against crocs.",
    "#0Double Blast: will launch a massive attack of oars, and help you to get rid of all crocs in no time.",
    "#0Chicken: thrown to crocs  will deprive them of the ability to fight and make them vulnerable to your whacks for a short period of time",
    "#0Random perk:  when you pick it you will never know what you\u2019ll get",
    "#1Do you really want to exit?",
    "#1Help and About",
    "#0Produced by Sample Studio\n" +
    "WhackACroc\n" +
    "Version: 1.0\n" +
    "www.studio.example\n" +
    "In case of any problems with application please contact us on support at studio.example",
    "You lost",
    "Sound",
    "Vibration",
    "#1Play",
    "#1Yes",
    "#1No",
    "#1Bonus",
    "#1Wallpaper",
    "#1Wallpapers",
    "#1Help",
    "#1Settings",
    "Exit",
    "#1Back",
    "#1Order Wallpapers!\n\n" +
    "SMS: 1,23 PLN z VAT\n" +
    "SkyCash: 0,92 PLN z VAT\n" +
    "Choose payment method:",
    "#1SMS",
    "#1SKY CASH",
    "",
    "#1Download",
    "#1Download Bombergeddon to your mobile phone for free and save the world from the doom of 2012!.",
    "OK",
    "Cancel",
    "#1Order accepted",
    "#1Buy",
    "#1Your account exceeded the limit",
    "#1Incorrect PIN",
    "#1Incorrect login or password",
    "#1insufficient funds in your account",
    "#1Connection interrupted ",
    "#1An unknown error occurred",
    "#1Enter PIN",
    "#1Enter password:",
    "#1Enter login:",
    "#1Type the text from the image:",
    } };

    /**
     * Returns the entry at position index in row 0. For example, getString(3) gives "On" and
     * getString(4) gives "Off", because position 0 is "#1Sound on?", 1 is the empty entry and 2 is
     * "#0Collect all achievements.".
     */
    public static final String getString(int index) {
        // An index below zero or past the last entry throws ArrayIndexOutOfBoundsException. No
        // bounds check or fallback text is applied.
        return strings[0][index];
    }
}
