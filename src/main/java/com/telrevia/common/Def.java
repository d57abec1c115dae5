/*
 * Holds shared constants and no behaviour: text labels with a common prefix, numeric result codes,
 * string keys, numeric request codes, font file names, tab tags and an HTML page template. Every
 * member is a public static final primitive or String with a constant value, so Java copies the
 * values into the classes that use them, and a change here needs those classes rebuilt too.
 */
package com.telrevia.common;

public class Def {
    /**
     * Each label from here to MINE_SØGEPROFILER repeats the same prefix before its title, so
     * changing the prefix means editing every one of them.
     */
    public static final String OM_MIN_DANBOLIG = "Min nordhus app: Om min nordhus";
    public static final String LOGIN = "Min nordhus app: Login";
    public static final String OPRET_BRUGER = "Min nordhus app: Opret bruger";
    public static final String GLEMT_PASSWORD = "Min nordhus app: Glemt password";
    public static final String OPRET_BRUGER_GENNEMFØRT = "Min nordhus app: Opret bruger - gennemf\ufffdrt";
    public static final String MIN_DANBOLIG ="Min nordhus app: Min nordhus";
    public static final String MESSAGE_ACTION = "com.danbolig.new.message";
    public static final String BESKEDER = "Min nordhus app: Beskeder";
    public static final String OPRET_SØGEPROFIL = "Min nordhus app: Opret s\ufffdgeprofil";
    public static final String HVORDAN_GÅR_SALGET = "Min nordhus app: Hvordan g\ufffdr salget";
    public static final String VIEW_PROFILE_DETAIL = "Min nordhus app: View profile detail";
    public static final String EDIT_PROFILE_DETAIL = "Min nordhus app: Edit profile detail";
    public static final String NÅR_KØBER_ER_FUNDET = "Min nordhus app: N\ufffdr k\ufffdber er fundet";
    public static final String KAMPAGNEPLAN = "Min nordhus app: Kampagneplan";
    public static final String MARKEDSFØRING = "Min nordhus app: Markedsf\ufffdring";
    public static final String STATUSMØDER = "Min nordhus app: Statusm\ufffdder";
    public static final String OKONOMIEN = "Min nordhus app: \ufffdkonomien";
    public static final String SAMARBEJDET = "Min nordhus app: Samarbejdet";
    public static final String PAPIRARBEJDET = "Min nordhus app: Papirarbejdet";
    public static final String PAPIRARBEJDET_AFTER_SALE = "Min nordhus app: Papirarbejdet efter salget";
    public static final String OVERDRAGELSEN = "Min nordhus app: Overdragelsen";
    public static final String LOG_AF = "Min nordhus app: Log af";
    public static final String MINE_SØGEPROFILER = "Min nordhus app: Mine s\ufffdgeprofiler";

    /**
     * These three codes equal the HTTP status values for OK, Created and Unauthorized, so they can
     * be compared directly with a response status.
     */
    public static final int ERROR_CODE_OK = 200;
    public static final int ERROR_CODE_CREATED = 201;
    public static final int ERROR_CODE_Unauthorized = 401;
    /**
     * CANCEL and FAIL use 1 and 2, which lie outside the HTTP status range of 100 to 599, so they
     * cannot collide with the codes above.
     */
    public static final int ERROR_CODE_CANCEL = 1;
    public static final int ERROR_CODE_FAIL = 2;

    public static final String CREATE_PROFILE_INPUT_REQUEST_CODE = "CreateProfileInputRequestCode";
    public static final String CREATE_PROFILE_INPUT_REQUEST_DATA = "CreateProfileInputRequestData";
    public static final String CREATE_PROFILE_INPUT_RESULT = "CreateProfileInputResult";
    public static final String ADDRESS = "address";
    public static final String POST = "post";
    public static final String NAVN = "navn";

    /**
     * Request codes run from 0 to 5 with no gaps or duplicates, so each one names exactly one
     * create-profile input; a new code needs an unused value such as 6.
     */
    public final static int CREATE_PROFILE_INPUT_ADDRESS_REQUEST = 0;
    public static final int CREATE_PROFILE_INPUT_POST_REQUEST = 1;
    public final static int CREATE_PROFILE_INPUT_NAVN_REQUEST = 2;
    public static final int CREATE_PROFILE_CHECKBOX_REQUEST = 3;
    public static final int CREATE_PROFILE_FROM_TO_FRIS_REQUEST = 4;
    public static final int CREATE_PROFILE_FROM_TO_STOR_REQUEST = 5;

    /**
     * The font files are named relative to FONT_FOLDER_NAME, and the head template below loads
     * FONT_REGULAR from that same folder, so renaming either one means editing the template too.
     */
    public static final String FONT_FOLDER_NAME = "fonts";
    public static final String FONT_REGULAR = "Klavika-Regular.otf";
    public static final String FONT_REGULAR_ITALIC = "Klavika-RegularItalic.otf";
    public static final String FONT_LIGHT = "Klavika-Light.otf";
    public static final String FONT_LIGHT_ITALIC = "Klavika-LightItalic.otf";
    public static final String FONT_MEDIUM = "Klavika-Medium.otf";
    public static final String FONT_MEDIUM_ITALIC = "Klavika-MediumItalic.otf";
    public static final String FONT_BOLD = "Klavika-Bold.otf";
    public static final String FONT_BOLD_ITALIC = "Klavika-BoldItalic.otf";

    /**
     * Tab tags are uppercase ASCII strings without the labels' prefix, and each value differs from
     * the others, so one tag picks out one tab.
     */
    public static final String TAB_TAG_MIN_DANBOLIG = "MIN_DANBOLIG";
    public static final String TAB_TAG_HVORDAN = "HVORDAN";
    public static final String TAB_TAG_KAMPAGNEPLAN = "KAMPAGNEPLAN";
    public static final String TAB_TAG_MARKEDSFORING = "MARKEDSFORING";
    public static final String TAB_TAG_STATUSMODER = "STATUSMODER";
    public static final String TAB_TAG_OKONOMIEN = "OKONOMIEN";
    public static final String TAB_TAG_SAMARBEJDET = "SAMARBEJDET";
    public static final String TAB_TAG_PAPIRARBEJDET_FOR_SALE = "PAPIRARBEJDET_FOR_SALE";
    public static final String TAB_TAG_PAPIRADBEJDET_AFTER_SALE = "PAPIRADBEJDET_AFTER_SALE";
    public static final String TAB_TAG_OVERDRAGELSEN = "OVERDRAGELSEN";
    public static final String TAB_TAG_LOG_AF = "LOG_AF";
    public static final String TAB_TAG_MINE_SOGEPROFILER = "MINE_SOGEPROFILER";
    public static final String TAB_TAG_OPRET_SOGEPROFIL = "OPRET_SOGEPROFIL";
    public static final String TAB_TAG_NAR_KOBER_ER_FUNDET = "NAR_KOBER_ER_FUNDET";
    public static final String TAB_TAG_INDSTILLINGER = "INDSTILLINGER";

    public static final String SALE_PLAN_TAG = "SalePlanTag";

    public static final String SALE_PLAN_CUR_POS_SCROLL = "SalePlanCurPosScroll";

    /**
     * HTML page template for String.format with a single %s slot in the body. For example,
     * String.format(head, "<p>Hej</p>") gives a full page whose body uses the regular font from
     * the app's asset fonts folder, at size 16 and in one fixed colour. Because the content is
     * passed as an argument, any % signs inside it are not read as format specifiers.
     */
    public static final String head="<html><head><style>@font-face {font-family: 'Klavika-Regular';src: url('file:///android_asset/fonts/Klavika-Regular.otf');}body {font-family: 'Klavika-Regular';font-size: 16;color:#59524c;}</style></head><body>%s</body></html>";

}
