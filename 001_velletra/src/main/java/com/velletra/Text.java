/*
 * Holds every user-facing string of the game in one table and gives each a fixed integer id, so
 * callers fetch text through getText(id) instead of embedding literals. The constants are
 * positions in the single row texts[0]: an id picks the string at that index, and nothing else
 * links a name to its text. Adding or reordering a string means changing the array and the
 * constants together, since an entry shifted by one makes every later id return its neighbour's
 * text.
 */
package com.velletra;

public class Text {

    /**
     * Ids start at zero and rise by one with no gaps, which lets them serve directly as array
     * indices; a new id should take the next unused value, with its string appended at the
     * matching position.
     */
    public static final int DO_YOU_WANT_SOUND = 0;

    public static final int ON = 1;

    public static final int OFF = 2;

    /**
     * The string for this id holds a %0 placeholder; getText returns it unchanged, so any
     * substitution of the count is left to the caller.
     */
    public static final int CROCO_KILLED = 3;

    public static final int NEW_TROPHY = 4;

    /**
     * Achievement titles run from 5 to 12 and their descriptions from 13 to 20 in the same order,
     * so a title id plus 8 gives its description; for example, ACH_POINTS 5 maps to
     * ACH_POINTS_TEXT 13.
     */
    public static final int ACH_POINTS = 5;

    public static final int ACH_HITS_IN_ROW = 6;

    public static final int ACH_UBITE_FRANCE = 7;

    public static final int ACH_CHIKEN_FARMER = 8;

    public static final int ACH_LAPKA_KILLER = 9;

    public static final int ACH_LUNCH_BREAKER = 10;

    public static final int ACH_POWER_SAVER = 11;

    public static final int ACH_PUDLO_MASTER = 12;

    /**
     * Keep this block aligned with the titles above, because inserting a description without its
     * title breaks the plus-8 pairing.
     */
    public static final int ACH_POINTS_TEXT = 13;

    public static final int ACH_HITS_IN_ROW_TEXT = 14;

    public static final int ACH_UBITE_FRANCE_TEXT = 15;

    public static final int ACH_CHIKEN_FARMER_TEXT = 16;

    public static final int ACH_LAPKA_KILLER_TEXT = 17;

    public static final int ACH_LUNCH_BREAKER_TEXT = 18;

    public static final int ACH_POWER_SAVER_TEXT = 19;

    public static final int ACH_PUDLO_MASTER_TEXT = 20;

    public static final int YOUR_SCORE = 21;

    /**
     * Like CROCO_KILLED, this string and HITS_IN_ROW carry a %0 placeholder that is filled
     * elsewhere.
     */
    public static final int BEST_RESULT = 22;

    public static final int HITS_IN_ROW = 23;

    public static final int TROPHY = 24;

    public static final int SKIP = 25;

    public static final int MENU = 26;

    public static final int CHOOSE = 27;

    public static final int PLEASE_WAIT = 28;

    public static final int NEXT = 29;

    public static final int NA_FRANCE = 30;

    /**
     * Three wordings of the same croc tutorial follow: two keypad layouts and one for touch input.
     * Choosing among them is up to the caller.
     */
    public static final int TUTORIAL_CROCO = 31;

    public static final int TUTORIAL_CROCO_ROTATED = 32;

    public static final int TUTORIAL_CROCO_TOUCH = 33;

    public static final int TUTORIAL_ROCKET_FUEL = 34;

    public static final int TUTORIAL_WEAK = 35;

    public static final int TUTORIAL_STRONG = 36;

    public static final int TUTORIAL_MULTI = 37;

    public static final int TUTORIAL_PANIC_CHICKEN = 38;

    public static final int TUTORIAL_RANDOM = 39;

    public static final int DO_YOU_WANT_TO_QUIT = 40;

    public static final int ABOUT = 41;

    public static final int ABOUT_TEXT = 42;

    public static final int LOSE = 43;

    /**
     * SOUND, VIBRA and EXIT also exist in Sprite with other values (13, 14 and 15 there), so the
     * two sets of constants are not interchangeable.
     */
    public static final int SOUND = 44;

    public static final int VIBRA = 45;

    public static final int PLAY = 46;

    public static final int YES = 47;

    public static final int NO = 48;

    public static final int BONUS = 49;

    public static final int WALLPAPER = 50;

    public static final int WALLPAPERS = 51;

    public static final int HELP = 52;

    public static final int SETTINGS = 53;

    public static final int EXIT = 54;

    public static final int BACK = 55;

    /**
     * The string for this id spans several lines separated by embedded \n breaks, which getText
     * passes through unchanged.
     */
    public static final int WALLPAPERS_BUY_TEXT = 56;

    public static final int SMS = 57;

    public static final int SKY_CASH = 58;

    public static final int HELP_TEXT = 59;

    public static final int DOWNLOAD = 60;

    public static final int BONUS_TEXT = 61;

    public static final int OK = 62;

    public static final int CANCEL = 63;

    public static final int WALLPAPER_ORDERED = 64;

    public static final int BUY = 65;

    /**
     * The ids from here to ERROR_DURING_SMS_SEND are payment and connection messages, with prompts
     * for PIN, password, login and captcha text among them at 72 to 75.
     */
    public static final int PAY_LIMIT_EXCEEDED = 66;

    public static final int WRONG_PIN = 67;

    public static final int BAD_LOGIN_OR_PASSWORD = 68;

    public static final int NOT_ENOUGH_MONEY = 69;

    public static final int CONNECTION_FAILED = 70;

    public static final int ERROR_DURING_CONNECTION_WITH_SERVER = 71;

    public static final int ENTER_PIN = 72;

    public static final int ENTER_PASSWORD = 73;

    public static final int ENTER_LOGIN = 74;

    public static final int ENTER_CAPTCHA = 75;

    public static final int ERROR_DURING_SMS_SEND = 76;

    /**
     * The outer array has one row, and every lookup uses row 0. A comment before each entry names
     * its constant, and that comment is the only guide to the entry's position. Most strings begin
     * with a #0 or #1 prefix that getText does not strip. ABOUT_TEXT is several literals joined
     * with \n separators into one constant string.
     */
    static final String[][] texts = {{/*DO_YOU_WANT_SOUND*/
        "#1Sound on?",
        /*ON*/
        "On",
        /*OFF*/
        "Off",
        /*CROCO_KILLED*/
        "#1whacked crocs: %0",
        /*NEW_TROPHY*/
        "New Achievement!",
        /*ACH_POINTS*/
        "#1 50K",
        /*ACH_HITS_IN_ROW*/
        "#1 Unerring",
        /*ACH_UBITE_FRANCE*/
        "#1 Predator",
        /*ACH_CHIKEN_FARMER*/
        "#1 Chicken Farmer",
        /*ACH_LAPKA_KILLER*/
        "#1 Fly Trap Killer",
        /*ACH_LUNCH_BREAKER*/
        "#1 Lunch Breaker",
        /*ACH_POWER_SAVER*/
        "#1 Power Saver",
        /*ACH_PUDLO_MASTER*/
        "#1 Away Out Master",
        /*ACH_POINTS_TEXT*/
        "#0 Collect 20000 points.",
        /*ACH_HITS_IN_ROW_TEXT*/
        "#0Whack 200 crocs without missing any.",
        /*ACH_UBITE_FRANCE_TEXT*/
        "#0Whack 10000 crocs.",
        /*ACH_CHIKEN_FARMER_TEXT*/
        "#0Collect 20 chickens during one game.",
        /*ACH_LAPKA_KILLER_TEXT*/
        "#0Whack 20 crocs with fly trap during one game.",
        /*ACH_LUNCH_BREAKER_TEXT*/
        "#0Whack 20 crocs , while they eating the chicken, during one game.",
        /*ACH_POWER_SAVER_TEXT*/
        "#0Whack 100 crocs without being bitten.",
        /*ACH_PUDLO_MASTER_TEXT */
        "#0Reach 100 Away Outs duting one game.",
        /*YOUR_SCORE*/
        "#1Your Score",
        /*BEST_RESULT*/
        "#1Your best score: %0",
        /*HITS_IN_ROW*/
        "#1Hits in the row: %0",
        /*TROPHY*/
        "#1Achievements",
        /*SKIP*/
        "Skip",
        /*MENU*/
        "Menu",
        /*CHOOSE*/
        "#1Select",
        /*PLEASE_WAIT*/
        "Please wait",
        /*NEXT*/
        "#1Next",
        /*NA_FRANCE*/
        "#1Let's start",
        /*TUTORIAL_CROCO*/
        "#0Whack crocs emerging from the water using numeric keys 1, 4, 7 and 3, 6, 9.",
        /*TUTORIAL_CROCO_ROTATED*/
        "#0Whack crocs emerging from the water using numeric keys 1, 2, 3 and 4, 5, 6.",
        /*TUTORIAL_CROCO_TOUCH*/
        "#0Whack crocs emerging from the water by hitting the spots on the screen where they appear.",
        /*TUTORIAL_ROCKET_FUEL*/
        "#0Rakiet Fjuel: will regain your energy lost in fight with crocs.",
        /*TUTORIAL_WEAK*/
        "#0Fly trap: will decrease your effectiveness in the fight against crocs.",
        /*TUTORIAL_STRONG*/
        "#0Armoured oar: will increase your effectiveness in the fight against crocs.",
        /*TUTORIAL_MULTI*/
        "#0Dabl Blasta: will launch a massive attack of oars, and help you to get rid of all crocs in no time.",
        /*TUTORIAL_PANIC_CHICKEN*/
        "#0Chicken: thrown to crocs  will deprive them of the ability to fight and make them vulnerable to your whacks for a short period of time",
        /*TUTORIAL_RANDOM*/
        "#0Random perk:  when you pick it you will never know what you\u2019ll get",
        /*DO_YOU_WANT_TO_QUIT */
        "#1Do you really want to exit?",
        /*ABOUT*/
        "#1Help and About",
        /*ABOUT_TEXT*/
        "#0Produced by Example Studio\n"
        + "WhackACrock\n"
        + "Version: 1.0\n"
        + "www.studio.example\n"
        + "In case of any problems with application please contact us on support at studio.example",
        /*LOSE*/
        "You lost",
        /*SOUND*/
        "Sound",
        /*VIBRA*/
        "Vibration",
        /*PLAY*/
        "#1Play",
        /*YES*/
        "#1Yes",
        /*NO */
        "#1No",
        /*BONUS*/
        "#1Bonus",
        /*WALLPAPER*/
        "#1Wallpaper",
        /*WALLPAPERS*/
        "#1Wallpapers",
        /*HELP*/
        "#1Help",
        /*SETTINGS*/
        "#1Settings",
        /*EXIT*/
        "Exit",
        /*BACK*/
        "#1Back",
        /*WALLPAPERS_BUY_TEXT*/
        "#1Order Wallpapers!\n\nSMS: 1,23 PLN z VAT\nSkyCash: 0,92 PLN z VAT\nChoose payment method:",
        /*SMS*/
        "#1SMS",
        /*SKY_CASH*/
        "#1SKY CASH",
        /*HELP_TEXT*/
        "",
        /*DOWNLOAD*/
        "#1Download",
        /*BONUS_TEXT*/
        "#1Download Bombergeddon to your mobile phone for free and save the world from the doom of 2012!.",
        /*OK*/
        "OK",
        /*CANCEL*/
        "Cancel",
        /*WALLPAPER_ORDERED*/
        "#1Order accepted",
        /*BUY*/
        "#1Buy",
        /*PAY_LIMIT_EXCEEDED*/
        "#1Your account exceeded the limit",
        /*WRONG_PIN*/
        "#1Incorrect PIN",
        /*BAD_LOGIN_OR_PASSWORD*/
        "#1Incorrect login or password",
        /*NOT_ENOUGH_MONEY*/
        "#1insufficient funds in your account",
        /*CONNECTION_FAILED*/
        "#1Connection interrupted ",
        /*ERROR_DURING_CONNECTION_WITH_SERVER*/
        "#1An unknown error occurred",
        /*ENTER_PIN*/
        "#1Enter PIN",
        /*ENTER_PASSWORD*/
        "#1Enter password:",
        /*ENTER_LOGIN*/
        "#1Enter login:",
        /*ENTER_CAPTCHA*/
        "#1Type the text from the image:",
        /*ERROR_DURING_SMS_SEND*/
        "#1Error while sending the SMS"
    }};

    /**
     * Returns the raw string for an id with no formatting; an id outside 0 to
     * ERROR_DURING_SMS_SEND throws ArrayIndexOutOfBoundsException because the lookup is a plain
     * array index.
     */
    public static final String getText(int id) {
        return texts[0][id];
    }
}
