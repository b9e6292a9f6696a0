/*
 * Holds process-wide static fields that carry reply text and remembered tab positions between
 * screens, plus many nested model classes with public fields for events, agendas, sessions,
 * speakers, abstracts, exhibitors, booths, feeds, surveys, matching data and chat records. Sorting
 * goes through small nested Comparator classes. Each one holds a boolean set in its constructor
 * and hands the work to one of three private helpers: compareText for case-insensitive text,
 * compareNumber for numbers stored as text, or compareTime for times read with a SimpleDateFormat.
 * Several models override equals and hashCode on a single id field through sameText and hashText,
 * so lists and hashed collections treat two objects with the same id as one item. Nothing here
 * does I/O; state changes only through constructors, plain setters or callers assigning the public
 * fields.
 */
package com.quaverix.rcog;

import org.json.JSONObject;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Shared static state and the plain model classes the screens, adapters and storage code pass
 * around.
 *
 * The *Info strings carry a server reply from a fragment to StorageService: the fragment first
 * clears the field, then sets it to the reply text and starts the service, which reads it back.
 * The selected*Tab ints remember the tab last shown on the tabbed screens.
 *
 * Model fields are public and mutable because callers read and assign them directly. Missing
 * values are usually the text "null", as the server and the local database store them.
 *
 * Every comparator takes a boolean in its constructor. Its meaning is given on each comparator:
 * most take "desc" (true sorts descending), while those whose callers pass true for the natural
 * order take "asc" (true sorts ascending).
 */
public class LocalVariable {

    /**
     * These seven reply holders start as empty text rather than Java null, so String methods
     * called on them before any reply arrives do not throw NullPointerException. Each is a plain
     * static field with no synchronization that holds one value at a time: a second reply written
     * before the first is read replaces it. A value lasts until it is reassigned or the process
     * ends.
     */
    public static String agendaInfo = "";
    public static String speakerInfo = "";
    public static String exhibitorInfo = "";
    public static String abstractInfo = "";
    public static String itineraryInfo = "";
    public static String pollingInfo = "";
    public static String matchMakingInfo = "";

    /**
     * Static ints start at 0, so each remembered tab position reads as 0 until a screen stores
     * another value. Like the Strings above, they are shared by every screen in the process and
     * are lost when the process ends.
     */
    public static int selectedAgendaTab;
    public static int selectedItineraryTab;
    public static int selectedSessionListTab;
    public static int selectedFullItineraryTab;

    // ---------------------------------------------------------------------------------------
    // Helpers shared by the comparators and equals methods below.
    // ---------------------------------------------------------------------------------------

    /** Compares two texts ignoring case. A Java null sorts after any text. */
    private static int compareText(String a, String b) {
        // Nulls are handled before the call below, because compareToIgnoreCase throws
        // NullPointerException on a Java null receiver. Ranking null above any text makes it sort
        // last in an ascending list. Because descending comparators swap their arguments, the same
        // rule puts null first there.
        if (a == null) {
            return (b == null) ? 0 : 1;
        }
        if (b == null) {
            return -1;
        }
        // compareToIgnoreCase compares character by character after case folding, so "apple" and
        // "Apple" give 0 and keep their input order under a stable sort such as Collections.sort
        // or List.sort. Digits are not affected by folding, so fixed-width timestamps still
        // compare by their digits. A shorter text that is a prefix of a longer one sorts first.
        return a.compareToIgnoreCase(b);
    }

    /**
     * Compares two numbers held as text, such as an order field. Numbers come first by value;
     * anything else (for example "null") follows and is compared as text.
     */
    private static int compareNumber(String a, String b) {
        // Both sides are parsed before comparing, so the four cases below (number with number,
        // number with text, text with number, text with text) can be told apart. Example: "9" and
        // "10" give 9.0 and 10.0, so "9" sorts first, whereas compareText would put "10" first
        // because '1' is below '9'.
        Double x = parseNumber(a);
        Double y = parseNumber(b);
        if (x != null && y != null) {
            // Double.compare treats "5" and "5.0" as equal. Unlike the < operator, it ranks NaN
            // above every other value, so the text "NaN", which Double.valueOf accepts, sorts
            // after every real number but still before the non-numbers.
            return Double.compare(x, y);
        }
        // A number ranks before any text that does not parse, so an ascending list gives "3"
        // before "null". A descending comparator calls this with swapped arguments, which reverses
        // the whole order and therefore puts "null" and other non-numbers ahead of the numbers.
        if (x != null) {
            return -1;
        }
        if (y != null) {
            return 1;
        }
        // When neither side parses, the texts are compared case-insensitively. Two "null" values
        // compare as 0, and a Java null still goes after the text "null", because parseNumber
        // returns null for both and compareText ranks the Java null last.
        return compareText(a, b);
    }

    /**
     * Returns the parsed value, or Java null both for Java null input and for any text
     * Double.valueOf rejects, such as "null", "" or "12a". Catching the exception keeps one bad
     * value from aborting a whole sort; that value simply joins the non-number group.
     */
    private static Double parseNumber(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Surrounding spaces are removed first, so " 12 " reads as 12.0. Double.valueOf also
            // accepts forms such as "1e3", which reads as 1000.0, so such text counts as a number
            // too.
            return Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Compares two times read with the given format. Times that parse come first in time order;
     * the rest follow and are compared as text.
     */
    private static int compareTime(String a, String b, SimpleDateFormat format) {
        // Both sides are parsed with the caller's format before comparing. A SimpleDateFormat
        // keeps parse state inside the object and is not thread-safe, so a comparator that owns
        // one must not sort on two threads at once.
        Date x = parseTime(a, format);
        Date y = parseTime(b, format);
        if (x != null && y != null) {
            // Date.compareTo compares millisecond instants, so the order follows real time rather
            // than characters. Example: with a pattern ending in HH:mm, "9:30" on a given day
            // sorts before "12:05" on the same day, although as text '1' is below '9'.
            return x.compareTo(y);
        }
        // A time that parses ranks before one that does not, and a Java null counts as not parsed.
        // A descending comparator swaps the arguments, which also moves the unparsed values to the
        // front.
        if (x != null) {
            return -1;
        }
        if (y != null) {
            return 1;
        }
        // Two unparsed values fall back to case-insensitive text order, so the comparator still
        // gives a consistent answer for them instead of treating them all as equal.
        return compareText(a, b);
    }

    /**
     * Returns Java null instead of throwing, for Java null input and for text the format rejects.
     * DateFormat.parse(String) needs only a leading match, so extra text after the pattern is
     * ignored rather than rejected: with "HH:mm", a value ending in "10:30:45" parses as 10:30 and
     * drops ":45".
     */
    private static Date parseTime(String text, SimpleDateFormat format) {
        if (text == null) {
            return null;
        }
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Case-sensitive equality that counts two Java nulls as equal. The equals methods below rely
     * on it, so two objects whose ids are both Java null are equal to each other, while "A1" and
     * "a1" are not.
     */
    private static boolean sameText(String a, String b) {
        return (a == null) ? (b == null) : a.equals(b);
    }

    /**
     * Pairs with sameText: equal texts, and two Java nulls, give the same hash. HashMap and
     * HashSet need that for the id-based equals methods below.
     */
    private static int hashText(String text) {
        return (text == null) ? 0 : text.hashCode();
    }

    /**
     * Orders day keys ("yyyy-MM-dd") or month keys ("yyyy-MM"); both sort correctly as text.
     * true sorts descending.
     */
    public static class CompareTimeStampString implements Comparator<String> {
        private final boolean desc;

        public CompareTimeStampString(boolean desc) {
            this.desc = desc;
        }

        @Override
        public int compare(String a, String b) {
            // For desc the arguments are swapped, which reverses the order. Both key forms are
            // fixed width with the largest unit first, so text order is time order. A month key is
            // a prefix of its own day keys, so ascending it sorts just before them and descending
            // just after them.
            return desc ? compareText(b, a) : compareText(a, b);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Events, drawer, advertisements, information, notifications, contacts, certificates
    // ---------------------------------------------------------------------------------------

    /** One event of the logged-in attendee. Two objects are equal when their event ids are. */
    public static class eventObj {
        public String eventTitle;
        public String eventStartTime;
        public String eventEndTime;
        public String eventId;
        public String eventIconUrl;
        public String eventVenue;
        public String eventBanner;
        public String eventAttendeeCode;
        public String eventAttendeeFirstName;
        public String eventAttendeeMiddleName;
        public String eventAttendeeLastName;
        public String eventHomePage;
        public String eventWebSite;
        public String eventAttendeeId;
        public String eventLatitude;
        public String eventLongitude;
        public String eventPlaceName;
        public String eventThemeColor;
        public String eventBackgroundImage;

        /**
         * Stores all nineteen arguments as given, with no checks. Every parameter is a String, so
         * two swapped arguments compile without error; callers must follow the declaration order
         * exactly.
         */
        public eventObj(String eventTitle, String eventStartTime, String eventEndTime, String eventId,
                        String eventIconUrl, String eventVenue, String eventBanner, String eventAttendeeCode,
                        String eventAttendeeFirstName, String eventAttendeeMiddleName,
                        String eventAttendeeLastName, String eventHomePage, String eventWebSite,
                        String eventAttendeeId, String eventLatitude, String eventLongitude,
                        String eventPlaceName, String eventThemeColor, String eventBackgroundImage) {
            this.eventTitle = eventTitle;
            this.eventStartTime = eventStartTime;
            this.eventEndTime = eventEndTime;
            this.eventId = eventId;
            this.eventIconUrl = eventIconUrl;
            this.eventVenue = eventVenue;
            this.eventBanner = eventBanner;
            this.eventAttendeeCode = eventAttendeeCode;
            this.eventAttendeeFirstName = eventAttendeeFirstName;
            this.eventAttendeeMiddleName = eventAttendeeMiddleName;
            this.eventAttendeeLastName = eventAttendeeLastName;
            this.eventHomePage = eventHomePage;
            this.eventWebSite = eventWebSite;
            this.eventAttendeeId = eventAttendeeId;
            this.eventLatitude = eventLatitude;
            this.eventLongitude = eventLongitude;
            this.eventPlaceName = eventPlaceName;
            this.eventThemeColor = eventThemeColor;
            this.eventBackgroundImage = eventBackgroundImage;
        }

        @Override
        public boolean equals(Object o) {
            // instanceof also rejects Java null, so equals(null) is false. Only eventId is
            // compared, so two objects with the same id but a different title or theme colour
            // count as one entry for contains, indexOf and remove.
            return o instanceof eventObj && sameText(eventId, ((eventObj) o).eventId);
        }

        @Override
        public int hashCode() {
            // Built from eventId only, matching equals. If eventId changes while the object sits
            // in a HashSet or is a HashMap key, the object stays filed under its old hash and
            // later lookups miss it.
            return hashText(eventId);
        }
    }

    /**
     * One navigation drawer entry. drawerIcon is a drawable resource id; when isReplaceImage is
     * true the icon is loaded from URL instead.
     */
    public static class drawerObj {
        /**
         * No constructor is declared, so a new entry has null texts, icon 0 and both flags false
         * until a caller assigns them. Android uses 0 for "no resource", so drawerIcon must be set
         * whenever isReplaceImage stays false.
         */
        public String drawerTitle;
        public int drawerIcon;
        public boolean isReplaceImage;
        public String URL;
        public boolean isNewMessage;
    }

    /**
     * An advertisement tied to an event. adOrder is a number held as text, which CompareOrder
     * reads through compareNumber. The class has no equals override, so two objects with the same
     * adId are still distinct list items.
     */
    public static class eventAdvertisementObj {
        public String adId;
        public String adImageURL;
        public String adWebsite;
        public String eventId;
        public String adOrder;
        public String linkTo;
        public String exibitorId;

        public eventAdvertisementObj(String adId, String adImageURL, String adWebsite, String eventId,
                                     String adOrder, String linkTo, String exibitorId) {
            this.adId = adId;
            this.adImageURL = adImageURL;
            this.adWebsite = adWebsite;
            this.eventId = eventId;
            this.adOrder = adOrder;
            this.linkTo = linkTo;
            this.exibitorId = exibitorId;
        }

        /** By adOrder as a number; true sorts descending. */
        public static class CompareOrder implements Comparator<eventAdvertisementObj> {
            private final boolean desc;

            public CompareOrder(boolean desc) {
                this.desc = desc;
            }

            @Override
            public int compare(eventAdvertisementObj a, eventAdvertisementObj b) {
                // Example: adOrder values "2", "10" and "null" sort as 2, 10, "null" when desc is
                // false, and as "null", 10, 2 when desc is true, because the swapped call reverses
                // the whole order, including the place of non-numbers.
                return desc ? compareNumber(b.adOrder, a.adOrder) : compareNumber(a.adOrder, b.adOrder);
            }
        }
    }

    /** A full-screen advertisement; passed to the ad dialog and pages as Serializable. */
    public static class fullScreenAdObj implements Serializable {
        /**
         * Every field is a String, which Java serialization can write, so the whole object can
         * travel as Serializable. Adding a field of a type that is not Serializable would make
         * that write fail with NotSerializableException.
         */
        public String adType;
        public String adLink;
        public String adCoundownTime;
        public String adHyperLink;
        public String adOrder;

        public fullScreenAdObj(String adType, String adLink, String adCoundownTime, String adHyperLink,
                               String adOrder) {
            this.adType = adType;
            this.adLink = adLink;
            this.adCoundownTime = adCoundownTime;
            this.adHyperLink = adHyperLink;
            this.adOrder = adOrder;
        }

        /** By adOrder as a number; true sorts ascending. */
        public static class CompareOrder implements Comparator<fullScreenAdObj> {
            private final boolean asc;

            public CompareOrder(boolean asc) {
                this.asc = asc;
            }

            @Override
            public int compare(fullScreenAdObj a, fullScreenAdObj b) {
                // Here true keeps the natural order: orders "1", "2", "10" stay in that order,
                // with non-numbers after them. With false the arguments swap, so non-numbers come
                // first and the numbers run from highest to lowest.
                return asc ? compareNumber(a.adOrder, b.adOrder) : compareNumber(b.adOrder, a.adOrder);
            }
        }
    }

    /**
     * One post of a social feed, held as text fields. It declares no equals, hashCode or
     * comparator, so lists of it keep the order they were built in and compare items by identity.
     */
    public static class twitterFeedObj {
        public String twitterId;
        public String twitterText;
        public String twitterCreateTime;
        public String twitterCreatedBy;
        public String twitterImageURL;
        public String twitterCreatorPhoto;
        public String twitterCreatorScreenName;

        public twitterFeedObj(String twitterId, String twitterText, String twitterCreateTime,
                              String twitterCreatedBy, String twitterImageURL, String twitterCreatorPhoto,
                              String twitterCreatorScreenName) {
            this.twitterId = twitterId;
            this.twitterText = twitterText;
            this.twitterCreateTime = twitterCreateTime;
            this.twitterCreatedBy = twitterCreatedBy;
            this.twitterImageURL = twitterImageURL;
            this.twitterCreatorPhoto = twitterCreatorPhoto;
            this.twitterCreatorScreenName = twitterCreatorScreenName;
        }
    }

    /**
     * Text fields of one video entry. As with the other feed models, equals is not overridden, so
     * two objects carrying the same video id are still different list items.
     */
    public static class youtubeFeedObj {
        public String youtubeVideoId;
        public String youtubeTitle;
        public String youtubeDescription;
        public String youtubeCreateTime;
        public String youtubeCover;

        public youtubeFeedObj(String youtubeVideoId, String youtubeTitle, String youtubeDescription,
                              String youtubeCreateTime, String youtubeCover) {
            this.youtubeVideoId = youtubeVideoId;
            this.youtubeTitle = youtubeTitle;
            this.youtubeDescription = youtubeDescription;
            this.youtubeCreateTime = youtubeCreateTime;
            this.youtubeCover = youtubeCover;
        }
    }

    /**
     * A plain holder for one image post; fields are stored as given. createTime is text that
     * nothing in this class parses or sorts, so ordering is left to the caller.
     */
    public static class instagramObj {
        public String id;
        public String imageURL;
        public String createTime;
        public String caption;
        public String link;

        public instagramObj(String id, String imageURL, String createTime, String caption, String link) {
            this.id = id;
            this.imageURL = imageURL;
            this.createTime = createTime;
            this.caption = caption;
            this.link = link;
        }
    }

    /** An agenda or session shown in the activity feed; type is "agenda" or "session". */
    public static class advertisementAgendaSessionObj {
        /**
         * Nothing here checks type, so text other than "agenda" or "session" passes through
         * unchanged. The class has no comparator, so the feed shows these items in whatever order
         * the caller builds.
         */
        public String id;
        public String type;
        public String startTime;
        public String endTime;
        public String title;
        public String venue;

        public advertisementAgendaSessionObj(String id, String type, String startTime, String endTime,
                                             String title, String venue) {
            this.id = id;
            this.type = type;
            this.startTime = startTime;
            this.endTime = endTime;
            this.title = title;
            this.venue = venue;
        }
    }

    /**
     * One information section of an event. informationOrder is a number held as text, so
     * CompareOrder reads it with compareNumber, and "10" follows "9" instead of preceding it as it
     * would in text order.
     */
    public static class eventInfoObj {
        public String informationId;
        public String informationHeader;
        public String informationContent;
        public String informationOrder;

        public eventInfoObj(String informationId, String informationHeader, String informationContent,
                            String informationOrder) {
            this.informationId = informationId;
            this.informationHeader = informationHeader;
            this.informationContent = informationContent;
            this.informationOrder = informationOrder;
        }

        /** By informationOrder as a number; true sorts descending. */
        public static class CompareOrder implements Comparator<eventInfoObj> {
            private final boolean desc;

            public CompareOrder(boolean desc) {
                this.desc = desc;
            }

            @Override
            public int compare(eventInfoObj a, eventInfoObj b) {
                // desc true calls compareNumber with b's order first, which puts the numbers from
                // highest to lowest and also moves non-numeric orders such as "null" to the front.
                return desc ? compareNumber(b.informationOrder, a.informationOrder)
                        : compareNumber(a.informationOrder, b.informationOrder);
            }
        }
    }

    /** A push message; status ("read", "unread", "delete") is changed in place. */
    public static class pushNotificationObj {
        public String notificationId;
        public String title;
        public String content;
        /**
         * Held and compared as plain text; this class does not limit it to the three values named
         * above, and it is not used by CompareTimeStamp.
         */
        public String status;
        public String timestamp;

        public pushNotificationObj(String notificationId, String title, String content, String status,
                                   String timestamp) {
            this.notificationId = notificationId;
            this.title = title;
            this.content = content;
            this.status = status;
            this.timestamp = timestamp;
        }

        /** By timestamp ("yyyy-MM-dd HH:mm:ss"); true sorts descending, newest first. */
        public static class CompareTimeStamp implements Comparator<pushNotificationObj> {
            private final boolean desc;

            public CompareTimeStamp(boolean desc) {
                this.desc = desc;
            }

            @Override
            public int compare(pushNotificationObj a, pushNotificationObj b) {
                // The timestamp format is fixed width with the largest unit first, so text order
                // equals time order: on one day "09:05:00" comes before "10:00:00". Text in any
                // other form, or "null", is compared by its characters; letters rank above digits,
                // so "null" goes after every digit-led timestamp when desc is false.
                return desc ? compareText(b.timestamp, a.timestamp) : compareText(a.timestamp, b.timestamp);
            }
        }
    }

    /**
     * One contact entry of the event. All eleven fields are Strings given in one positional
     * constructor, so callers must pass them in declaration order, because a swap would not be
     * caught at compile time.
     */
    public static class contactObj {
        public String contactId;
        public String contactType;
        public String contactDescription;
        public String contactPhoneNumber;
        public String contactMobileNumber;
        public String contactFax;
        public String contactEmail;
        public String contactAddress1;
        public String contactAddress2;
        public String contactCity;
        public String contactPostalCode;

        public contactObj(String contactId, String contactType, String contactDescription,
                          String contactPhoneNumber, String contactMobileNumber, String contactFax,
                          String contactEmail, String contactAddress1, String contactAddress2,
                          String contactCity, String contactPostalCode) {
            this.contactId = contactId;
            this.contactType = contactType;
            this.contactDescription = contactDescription;
            this.contactPhoneNumber = contactPhoneNumber;
            this.contactMobileNumber = contactMobileNumber;
            this.contactFax = contactFax;
            this.contactEmail = contactEmail;
            this.contactAddress1 = contactAddress1;
            this.contactAddress2 = contactAddress2;
            this.contactCity = contactCity;
            this.contactPostalCode = contactPostalCode;
        }

        /** By contactDescription, the name shown on the card; true sorts descending. */
        public static class CompareName implements Comparator<contactObj> {
            private final boolean desc;

            public CompareName(boolean desc) {
                this.desc = desc;
            }

            @Override
            public int compare(contactObj a, contactObj b) {
                // Case-insensitive, so "apple" sorts before "Banana", whereas plain compareTo
                // would put "Banana" first because upper-case letters rank below lower-case ones.
                // A Java null description goes last when desc is false.
                return desc ? compareText(b.contactDescription, a.contactDescription)
                        : compareText(a.contactDescription, b.contactDescription);
            }
        }
    }

    /**
     * A certificate record whose five text fields are stored exactly as passed. It has no equals
     * override, so duplicates by certId are separate list items.
     */
    public static class certificateObj {
        public String certId;
        public String eventId;
        public String certName;
        public String certURL;
        public String certLocalPath;

        public certificateObj(String certId, String eventId, String certName, String certURL,
                              String certLocalPath) {
            this.certId = certId;
            this.eventId = eventId;
            this.certName = certName;
            this.certURL = certURL;
            this.certLocalPath = certLocalPath;
        }

        /** By certName; true sorts descending. */
        public static class CompareName implements Comparator<certificateObj> {
            private final boolean desc;

            public CompareName(boolean desc) {
                this.desc = desc;
            }

            @Override
            public int compare(certificateObj a, certificateObj b) {
                // A certificate with a Java null name goes last when desc is false and first when
                // desc is true, since compareText ranks null above any text.
                return desc ? compareText(b.certName, a.certName) : compareText(a.certName, b.certName);
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Agenda, sessions, speakers, favourites and notes
    // ---------------------------------------------------------------------------------------

    /** An agenda; isFav is toggled in place by the agenda list. */
    public static class agendaObj {
        public String agendaTitle;
        public String agendaStartTime;
        public String agendaEndTime;
        public String agendaId;
        public String colorCode;
        public String agendaVenue;
        /**
         * A primitive boolean, unlike the text flags used by sessionObj, so it cannot be missing:
         * it holds whatever the constructor received until a caller changes it.
         */
        public boolean isFav;
        public String enableQA;
        public String eventId;
        public String description;

        public agendaObj(String agendaTitle, String agendaStartTime, String agendaEndTime, String agendaId,
                         String colorCode, String agendaVenue, boolean isFav, String enableQA,
                         String eventId, String description) {
            this.agendaTitle = agendaTitle;
            this.agendaStartTime = agendaStartTime;
            this.agendaEndTime = agendaEndTime;
            this.agendaId = agendaId;
            this.colorCode = colorCode;
            this.agendaVenue = agendaVenue;
            this.isFav = isFav;
            this.enableQA = enableQA;
            this.eventId = eventId;
            this.description = description;
        }

        /** By agendaStartTime ("yyyy-MM-dd HH:mm:ss"); true sorts descending. */
        public static class CompareTimeStamp implements Comparator<agendaObj> {
            private final boolean desc;

            public CompareTimeStamp(boolean desc) {
                this.desc = desc;
            }

            @Override
            public int compare(agendaObj a, agendaObj b) {
                // Start times are compared as text in the fixed-width format, so equal start times
                // give 0, and agendas that start together keep their input order under a stable
                // sort.
                return desc ? compareText(b.agendaStartTime, a.agendaStartTime)
                        : compareText(a.agendaStartTime, b.agendaStartTime);
            }
        }
    }

    /**
     * A session. isFavourite holds "null" or the favourite row id ("true"/"false" in the agenda
     * list), isCalendar holds "null" or the calendar event id. Two sessions are equal when their
     * session ids are, which lets a session reached through several agendas be listed once.
     */
    public static class sessionObj {
        public String sessionTitle;
        public String sessionId;
        public String sessionStartTime;
        public String sessionEndTime;
        public String sessionVenue;
        public String sessionDescription;
        public String colorCode;
        public String enableQA;
        public String type;
        public String typeId;
        public String agendaId;
        /**
         * Not set by the constructor, so it is Java null, not the text "null", until setSessionFav
         * runs. Code that tests for the text "null" must also allow for Java null.
         */
        public String isFavourite;
        /**
         * Also left at Java null by the constructor until setSessionCalendar stores a value.
         */
        public String isCalendar;

        /**
         * Takes eleven values and leaves isFavourite and isCalendar to the two setters below, so a
         * session built here and never passed to them has both set to Java null.
         */
        public sessionObj(String sessionTitle, String sessionId, String sessionStartTime,
                          String sessionEndTime, String sessionVenue, String sessionDescription,
                          String colorCode, String enableQA, String type, String typeId, String agendaId) {
            this.sessionTitle = sessionTitle;
            this.sessionId = sessionId;
            this.sessionStartTime = sessionStartTime;
            this.sessionEndTime = sessionEndTime;
            this.sessionVenue = sessionVenue;
            this.sessionDescription = sessionDescription;
            this.colorCode = colorCode;
            this.enableQA = enableQA;
            this.type = type;
            this.typeId = typeId;
            this.agendaId = agendaId;
        }

        /**
         * Stores the value as given; this class never reads or interprets it.
         */
        public void setSessionFav(String isFavourite) {
            this.isFavourite = isFavourite;
        }

        public void setSessionCalendar(String isCalendar) {
            this.isCalendar = isCalendar;
        }

        @Override
        public boolean equals(Object o) {
            // Only sessionId counts, so copies differing in agendaId or favourite state are equal.
            // Which copy survives depends on the caller: a HashSet.add of a second copy returns
            // false and leaves the first copy, with its own agendaId, in place.
            return o instanceof sessionObj && sameText(sessionId, ((sessionObj) o).sessionId);
        }

        @Override
        public int hashCode() {
            // Uses sessionId alone to match equals. The id must not change while the session sits
            // in a hashed collection, or lookups will search under the wrong hash.
            return hashText(sessionId);
        }

        /** By sessionStartTime ("yyyy-MM-dd HH:mm:ss"); true sorts descending. */
        public static class CompareTimeStamp implements Comparator<sessionObj> {
            private final boolean desc;

            public CompareTimeStamp(boolean desc) {
                this.desc = desc;
            }

            @Override
            public int compare(sessionObj a, sessionObj b) {
                // Example: on one day, sessions at "10:00:00" and "08:30:00" sort 08:30 first when
                // desc is false. A session whose start time is Java null goes last there and first
                // when desc is true.
                return desc ? compareText(b.sessionStartTime, a.sessionStartTime)
                        : compareText(a.sessionStartTime, b.sessionStartTime);
            }
        }
    }

    /** Used only by AgendaDBAdapter.insertUpdateAgendaSpeaker. */
    public static class agendaSpeakerObj {
        /**
         * No constructor: the caller assigns the three ids directly, and any left unassigned stay
         * Java null.
         */
        public String agendaId;
        public String speakerId;
        public String eventId;
    }

    /** Used only by SessionDBAdapter.insertUpdateSessionSpeaker. */
    public static class sessionSpeakerObj {
        /**
         * Same pattern as agendaSpeakerObj, but without an event id; both ids start as Java null.
         */
        public String sessionId;
        public String speakerId;
    }

    /** A speaker; speakerName is the full name. Two speakers are equal when their ids are. */
    public static class speakerObj {
        public String speakerFirstName;
        public String speakerMiddleName;
        public String speakerLastName;
        public String speakerName;
        public String speakerCompany;
        public String speakerPosition;
        /**
         * A primitive long, unlike the String ids of most models here, so it can never be null and
         * is compared with ==. The value 0 is an ordinary id for equals and hashCode.
         */
        public long speakerId;
        public String speakerPhoto;

        public speakerObj(String speakerFirstName, String speakerMiddleName, String speakerLastName,
                          String speakerName, String speakerCompany, String speakerPosition,
                          long speakerId, String speakerPhoto) {
            this.speakerFirstName = speakerFirstName;
            this.speakerMiddleName = speakerMiddleName;
            this.speakerLastName = speakerLastName;
            this.speakerName = speakerName;
            this.speakerCompany = speakerCompany;
            this.speakerPosition = speakerPosition;
            this.speakerId = speakerId;
            this.speakerPhoto = speakerPhoto;
        }

        @Override
        public boolean equals(Object o) {
            // Compares the primitive ids, so two speakers with the same number are equal whatever
            // their names, photos or companies.
            return o instanceof speakerObj && speakerId == ((speakerObj) o).speakerId;
        }

        @Override
        public int hashCode() {
            // Folds the high 32 bits into the low 32 the same way Long.hashCode does. For example,
            // speakerId 7 hashes to 7 because its high half is zero. Equal ids give equal hashes,
            // as HashSet needs.
            return (int) (speakerId ^ (speakerId >>> 32));
        }

        /** By speakerFirstName; true sorts descending. */
        public static class CompareFirstName implements Comparator<speakerObj> {
            private final boolean desc;

            public CompareFirstName(boolean desc) {
                this.desc = desc;
            }

            @Override
            public int compare(speakerObj a, speakerObj b) {
                // Ties on first name return 0. Sorting by last name first and then by first name
                // with a stable sort therefore groups speakers by first name and keeps last-name
                // order within each group. A Java null first name goes last when desc is false.
                return desc ? compareText(b.speakerFirstName, a.speakerFirstName)
                        : compareText(a.speakerFirstName, b.speakerFirstName);
            }
        }

        /** By speakerLastName; true sorts descending. */
        public static class CompareLastName implements Comparator<speakerObj> {
            private final boolean desc;

            public CompareLastName(boolean desc) {
                this.desc = desc;
            }

            @Override
            public int compare(speakerObj a, speakerObj b) {
                // Same rules as CompareFirstName, applied to speakerLastName; case is ignored, so
                // "de Wit" and "De Wit" compare equal.
                return desc ? compareText(b.speakerLastName, a.speakerLastName)
                        : compareText(a.speakerLastName, b.speakerLastName);
            }
        }
    }

    /**
     * speakerId here is a boxed Long, unlike speakerObj.speakerId, so it may be Java null.
     * Comparing two of these with == tests identity rather than value, so equals or unboxing is
     * needed to match ids.
     */
    public static class speakerFileObj {
        public String speakerFileId;
        public Long speakerId;
        public String speakerFileName;
        public String speakerFilePath;
        public String speakerFileType;

        public speakerFileObj(String speakerFileId, Long speakerId, String speakerFileName,
                              String speakerFilePath, String speakerFileType) {
            this.speakerFileId = speakerFileId;
            this.speakerId = speakerId;
            this.speakerFileName = speakerFileName;
            this.speakerFilePath = speakerFilePath;
            this.speakerFileType = speakerFileType;
        }
    }

    /** An agenda or session of a speaker; type is "agenda" or "session". */
    public static class speakerAgendaSessionObj {
        /**
         * Holds the same six fields as advertisementAgendaSessionObj, but its constructor takes
         * title before startTime, so the two classes' constructors do not accept the same argument
         * order.
         */
        public String id;
        public String type;
        public String title;
        public String startTime;
        public String endTime;
        public String venue;

        public speakerAgendaSessionObj(String id, String type, String title, String startTime,
                                       String endTime, String venue) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.startTime = startTime;
            this.endTime = endTime;
            this.venue = venue;
        }
    }

    /**
     * A favourite agenda or session. The favourites page passes its times already formatted as
     * "dd/MM/yyyy HH:mm".
     */
    public static class noteAgendaSessionObj {
        /**
         * type is kept as given text. Unlike the other agenda/session holders, this one carries
         * colorCode and has a comparator that parses its times.
         */
        public String id;
        public String type;
        public String title;
        public String startTime;
        public String endTime;
        public String venue;
        public String colorCode;

        public noteAgendaSessionObj(String id, String type, String title, String startTime, String endTime,
                                    String venue, String colorCode) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.startTime = startTime;
            this.endTime = endTime;
            this.venue = venue;
            this.colorCode = colorCode;
        }

        /**
         * By startTime read as "dd/MM/yyyy HH:mm"; a time that does not parse goes after the
         * others. true sorts descending.
         */
        public static class CompareTimeStamp implements Comparator<noteAgendaSessionObj> {
            private final boolean desc;
            /**
             * Each comparator instance owns its format. Locale.ENGLISH keeps number parsing
             * independent of the device's locale settings.
             */
            private final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);

            public CompareTimeStamp(boolean desc) {
                this.desc = desc;
                // Strict parsing rejects out-of-range fields, such as minute 75 or month 13. Such
                // values join the unparsed group instead of rolling over into the next hour or
                // year as lenient parsing would.
                format.setLenient(false);
            }

            @Override
            public int compare(noteAgendaSessionObj a, noteAgendaSessionObj b) {
                // Text order of "dd/MM/yyyy" compares the day before the month and year, so the
                // first day of a later month would sort before the second day of an earlier one.
                // Parsing to Date compares real instants instead. For desc the arguments are
                // swapped, which also moves unparsed times to the front.
                return desc ? compareTime(b.startTime, a.startTime, format)
                        : compareTime(a.startTime, b.startTime, format);
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Itinerary
    // ---------------------------------------------------------------------------------------

    /** An item of the attendee's itinerary; myItineraryString is the item's JSON text. */
    public static class myItineraryObj {
        public String myItineraryId;
        public String myItineraryType;
        public String myItineraryTypeId;
        /**
         * Kept as raw text; nothing in this class parses it, so any JSON errors only surface where
         * a caller reads it.
         */
        public String myItineraryString;
        public String myItineraryStartTime;
        public String myItineraryEndTime;

        public myItineraryObj(String myItineraryId, String myItineraryType, String myItineraryTypeId,
                              String myItineraryString, String myItineraryStartTime,
                              String myItineraryEndTime) {
            this.myItineraryId = myItineraryId;
            this.myItineraryType = myItineraryType;
            this.myItineraryTypeId = myItineraryTypeId;
            this.myItineraryString = myItineraryString;
            this.myItineraryStartTime = myItineraryStartTime;
            this.myItineraryEndTime = myItineraryEndTime;
        }

        /** By myItineraryStartTime ("yyyy-MM-dd HH:mm..."); true sorts ascending. */
        public static class CompareMyItineraryTime implements Comparator<myItineraryObj> {
            private final boolean asc;

            public CompareMyItineraryTime(boolean asc) {
                this.asc = asc;
            }

            @Override
            public int compare(myItineraryObj a, myItineraryObj b) {
                // asc true compares a before b, which gives the natural order. Start times are
                // compared as text, so every item must use the same fixed-width layout for text
                // order to match time order. A Java null start time goes last when asc is true.
                return asc ? compareText(a.myItineraryStartTime, b.myItineraryStartTime)
                        : compareText(b.myItineraryStartTime, a.myItineraryStartTime);
            }
        }
    }

    /**
     * An item of one itinerary day, filled through its setters. type is "agenda", "session",
     * "Free Text", "abstract", "Match Making" or "Social Matching". Lists of it are passed in a
     * Bundle as Serializable.
     */
    public static class myItineraryObj2 implements Serializable {
        /**
         * No constructor: a new object has every field set to Java null until the setters run, and
         * any field not set stays null. All fields are Strings, so the object can be serialized
         * whole.
         */
        public String typeId;
        public String typeTitle;
        public String typeCode;
        public String date;
        public String startTime;
        public String endTime;
        public String venue;
        public String type;
        public String text;
        public String makingType;
        public String receiverId;
        public String receiverName;
        public String receiverPhoto;
        public String receiverCountry;
        public String requesterId;
        public String requesterName;
        public String requesterFirstName;
        public String requesterLastName;
        public String requesterCompany;
        public String requesterPosition;
        public String requesterPhoto;
        public String requesterMessage;
        public String requesterCountry;

        /**
         * Each setter assigns one field and returns void, so calls cannot be chained; the public
         * field can be assigned directly with the same effect.
         */
        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }

        public void setTypeTitle(String typeTitle) {
            this.typeTitle = typeTitle;
        }

        public void setTypeCode(String typeCode) {
            this.typeCode = typeCode;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setVenue(String venue) {
            this.venue = venue;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setMakingType(String makingType) {
            this.makingType = makingType;
        }

        public void setReceiverId(String receiverId) {
            this.receiverId = receiverId;
        }

        public void setReceiverName(String receiverName) {
            this.receiverName = receiverName;
        }

        public void setReceiverPhoto(String receiverPhoto) {
            this.receiverPhoto = receiverPhoto;
        }

        public void setReceiverCountry(String receiverCountry) {
            this.receiverCountry = receiverCountry;
        }

        public void setRequesterId(String requesterId) {
            this.requesterId = requesterId;
        }

        public void setRequesterName(String requesterName) {
            this.requesterName = requesterName;
        }

        public void setRequesterFirstName(String requesterFirstName) {
            this.requesterFirstName = requesterFirstName;
        }

        public void setRequesterLastName(String requesterLastName) {
            this.requesterLastName = requesterLastName;
        }

        public void setRequesterCompany(String requesterCompany) {
            this.requesterCompany = requesterCompany;
        }

        public void setRequesterPosition(String requesterPosition) {
            this.requesterPosition = requesterPosition;
        }

        public void setRequesterPhoto(String requesterPhoto) {
            this.requesterPhoto = requesterPhoto;
        }

        public void setRequesterMessage(String requesterMessage) {
            this.requesterMessage = requesterMessage;
        }

        public void setRequesterCountry(String requesterCountry) {
            this.requesterCountry = requesterCountry;
        }

        /** By startTime ("yyyy-MM-dd HH:mm..."); true sorts ascending. */
        public static class CompareStartTime implements Comparator<myItineraryObj2> {
            private final boolean asc;

            public CompareStartTime(boolean asc) {
                this.asc = asc;
            }

            @Override
            public int compare(myItineraryObj2 a, myItineraryObj2 b) {
                // Example: start times "…09:00" and "…14:30" in the same layout sort 09:00 first
                // when asc is true and 14:30 first when it is false. Items with equal start times
                // keep their input order under a stable sort.
                return asc ? compareText(a.startTime, b.startTime) : compareText(b.startTime, a.startTime);
            }
        }
    }

    /** An agenda or session of the full itinerary; isAdded is changed in place. */
    public static class fullItineraryObj {
        public String itemId;
        public String itemType;
        public String itemTypeId;
        public String itemTitle;
        public String itemSubTitle;
        public String itemStartTime;
        public String itemEndTime;
        /**
         * isAdded is a boolean while isPurchased is text, so the two flags are tested differently:
         * the first with a plain condition, the second by comparing its text.
         */
        public boolean isAdded;
        public String isPurchased;
        public String venue;

        public fullItineraryObj(String itemId, String itemType, String itemTypeId, String itemTitle,
                                String itemSubTitle, String itemStartTime, String itemEndTime,
                                boolean isAdded, String isPurchased, String venue) {
            this.itemId = itemId;
            this.itemType = itemType;
            this.itemTypeId = itemTypeId;
            this.itemTitle = itemTitle;
            this.itemSubTitle = itemSubTitle;
            this.itemStartTime = itemStartTime;
            this.itemEndTime = itemEndTime;
            this.isAdded = isAdded;
            this.isPurchased = isPurchased;
            this.venue = venue;
        }

        /** By itemStartTime ("yyyy-MM-dd HH:mm:ss"); true sorts ascending. */
        public static class CompareFullItineraryTime implements Comparator<fullItineraryObj> {
            private final boolean asc;

            public CompareFullItineraryTime(boolean asc) {
                this.asc = asc;
            }

            @Override
            public int compare(fullItineraryObj a, fullItineraryObj b) {
                // Compared as text in the fixed-width format, so equal start times give 0. A Java
                // null start time goes last when asc is true and first when it is false.
                return asc ? compareText(a.itemStartTime, b.itemStartTime)
                        : compareText(b.itemStartTime, a.itemStartTime);
            }
        }
    }

    /**
     * One rating choice for business matching; order is a number held as text. The class declares
     * no comparator, so ordering is left to the caller.
     */
    public static class businessMatchingRatingObj {
        public String id;
        public String eventId;
        public String rating;
        public String value;
        public String order;

        public businessMatchingRatingObj(String id, String eventId, String rating, String value,
                                         String order) {
            this.id = id;
            this.eventId = eventId;
            this.rating = rating;
            this.value = value;
            this.order = order;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Abstracts
    // ---------------------------------------------------------------------------------------

    /**
     * An abstract. startDateFilter is the "yyyy-MM-dd" day used by the date filter, or a Java
     * null when there is none. Two abstracts are equal when their ids are.
     */
    public static class AbstractObj {
        public String abstractId;
        public String abstractTitle;
        public String abstractTitleWithoutSymbol;
        public String abstractTopicId;
        public String abstractTopicTitle;
        public String abstractThemeId;
        public String abstractThemeTitle;
        public String abstractType;
        public String abstractKeyword;
        public String mainAuthor;
        public String coAuthor;
        public String presentingAuthor;
        public String startDateTime;
        public String endDateTime;
        public String venue;
        public String startDateFilter;
        public String eventId;
        public String code;
        public String presentationEquipment;
        public String attachments;

        /**
         * Twenty positional String arguments. The compiler cannot catch two swapped ones, so
         * callers must follow the declaration order, and adding a field means updating every
         * caller.
         */
        public AbstractObj(String abstractId, String abstractTitle, String abstractTitleWithoutSymbol,
                           String abstractTopicId, String abstractTopicTitle, String abstractThemeId,
                           String abstractThemeTitle, String abstractType, String abstractKeyword,
                           String mainAuthor, String coAuthor, String presentingAuthor,
                           String startDateTime, String endDateTime, String venue, String startDateFilter,
                           String eventId, String code, String presentationEquipment, String attachments) {
            this.abstractId = abstractId;
            this.abstractTitle = abstractTitle;
            this.abstractTitleWithoutSymbol = abstractTitleWithoutSymbol;
            this.abstractTopicId = abstractTopicId;
            this.abstractTopicTitle = abstractTopicTitle;
            this.abstractThemeId = abstractThemeId;
            this.abstractThemeTitle = abstractThemeTitle;
            this.abstractType = abstractType;
            this.abstractKeyword = abstractKeyword;
            this.mainAuthor = mainAuthor;
            this.coAuthor = coAuthor;
            this.presentingAuthor = presentingAuthor;
            this.startDateTime = startDateTime;
            this.endDateTime = endDateTime;
            this.venue = venue;
            this.startDateFilter = startDateFilter;
            this.eventId = eventId;
            this.code = code;
            this.presentationEquipment = presentationEquipment;
            this.attachments = attachments;
        }

        @Override
        public boolean equals(Object o) {
            // Only abstractId counts, so the same abstract fetched twice with different venue or
            // times is one entry for contains, remove and HashSet.
            return o instanceof AbstractObj && sameText(abstractId, ((AbstractObj) o).abstractId);
        }

        @Override
        public int hashCode() {
            // Uses abstractId alone to match equals; the id must stay unchanged while the abstract
            // is held in a hashed collection.
            return hashText(abstractId);
        }

        /**
         * By abstractTitleWithoutSymbol, the title from its first letter or digit on; true sorts
         * descending.
         */
        public static class CompareAbstractTitle implements Comparator<AbstractObj> {
            private final boolean desc;

            public CompareAbstractTitle(boolean desc) {
                this.desc = desc;
            }

            @Override
            public int compare(AbstractObj a, AbstractObj b) {
                // Sorting on the trimmed title keeps titles that begin with punctuation among the
                // others instead of grouping them in front. A Java null trimmed title goes last
                // when desc is false and first when it is true.
                return desc ? compareText(b.abstractTitleWithoutSymbol, a.abstractTitleWithoutSymbol)
                        : compareText(a.abstractTitleWithoutSymbol, b.abstractTitleWithoutSymbol);
            }
        }
    }

    /** A topic with its theme, for the abstract filter; "Show All" stands for any. */
    public static class abstractTopicObj {
        /**
         * Two text fields stored as given; neither equals nor a comparator is declared, so
         * duplicate topic and theme pairs stay separate.
         */
        public String topicTitle;
        public String themeTitle;

        public abstractTopicObj(String topicTitle, String themeTitle) {
            this.topicTitle = topicTitle;
            this.themeTitle = themeTitle;
        }
    }

    /**
     * Links an author to an abstract through abstractId. Author type and name parts are kept as
     * given text, and nothing here combines them into a full name.
     */
    public static class AbstractAuthorObj {
        public String authorId;
        public String abstractId;
        public String authorType;
        public String authorSalutation;
        public String authorFirstName;
        public String authorMiddleName;
        public String authorLastName;

        public AbstractAuthorObj(String authorId, String abstractId, String authorType,
                                 String authorSalutation, String authorFirstName, String authorMiddleName,
                                 String authorLastName) {
            this.authorId = authorId;
            this.abstractId = abstractId;
            this.authorType = authorType;
            this.authorSalutation = authorSalutation;
            this.authorFirstName = authorFirstName;
            this.authorMiddleName = authorMiddleName;
            this.authorLastName = authorLastName;
        }
    }

    /** An institution; order is its number within one abstract, set by setupOrder. */
    public static class abstractInstitutionObj {
        public String id;
        public String name;
        public String department;
        public String city;
        public String country;
        /**
         * Not set by the constructor, so it is Java null until setupOrder runs. Until then
         * compareNumber treats it as a non-number.
         */
        public String order;

        public abstractInstitutionObj(String id, String name, String department, String city,
                                      String country) {
            this.id = id;
            this.name = name;
            this.department = department;
            this.city = city;
            this.country = country;
        }

        public void setupOrder(String order) {
            this.order = order;
        }

        /** By order as a number; true sorts ascending. */
        public static class CompareOrder implements Comparator<abstractInstitutionObj> {
            private final boolean asc;

            public CompareOrder(boolean asc) {
                this.asc = asc;
            }

            @Override
            public int compare(abstractInstitutionObj a, abstractInstitutionObj b) {
                // Example: orders "1", "2" and "10" stay in that order when asc is true. An
                // institution whose order was never set (Java null) goes after them, and when asc
                // is false it goes before them.
                return asc ? compareNumber(a.order, b.order) : compareNumber(b.order, a.order);
            }
        }
    }

    /**
     * One row joining an abstract, an author and an institution by their ids; those three ids are
     * all it holds.
     */
    public static class abstractInstitutionRelationObj {
        public String abstractId;
        public String authorId;
        public String institutionId;

        public abstractInstitutionRelationObj(String abstractId, String authorId, String institutionId) {
            this.abstractId = abstractId;
            this.authorId = authorId;
            this.institutionId = institutionId;
        }
    }

    /**
     * customFieldRequired is text rather than a boolean, so a caller decides which text means
     * required; content is kept as given.
     */
    public static class abstractCustomFieldObj {
        public String customFieldId;
        public String abstractId;
        public String customFieldRequired;
        public String customFieldTitle;
        public String content;

        public abstractCustomFieldObj(String customFieldId, String abstractId, String customFieldRequired,
                                      String customFieldTitle, String content) {
            this.customFieldId = customFieldId;
            this.abstractId = abstractId;
            this.customFieldRequired = customFieldRequired;
            this.customFieldTitle = customFieldTitle;
            this.content = content;
        }
    }

    /** A file attached to an exhibitor, sponsor or abstract. */
    public static class attachmentObj {
        /**
         * Four text fields stored as given; the same class is used whichever owner the attachment
         * belongs to, and nothing here records that owner.
         */
        public String id;
        public String attachmentName;
        public String attachmentType;
        public String attachmentURL;

        public attachmentObj(String id, String attachmentName, String attachmentType, String attachmentURL) {
            this.id = id;
            this.attachmentName = attachmentName;
            this.attachmentType = attachmentType;
            this.attachmentURL = attachmentURL;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Exhibitors, sponsors, booths, floor plans and beacons
    // ---------------------------------------------------------------------------------------

    public static class exhibitorObj {
        /**
         * Sixteen text fields filled by one positional constructor. typeOrder is a number held as
         * text, read by CompareTypeOrder, while exhibitorName is sorted as case-insensitive text.
         */
        public String exhibitorName;
        public String exhibitorDescription;
        public String exhibitorId;
        public String exhibitorLogo;
        public String exhibitorAppointmentTime;
        public String type;
        public String typeId;
        public String typeOrder;
        public String country;
        public String address;
        public String phoneNumber;
        public String fax;
        public String email;
        public String postCode;
        public String attachment;
        public String eventId;

        public exhibitorObj(String exhibitorName, String exhibitorDescription, String exhibitorId,
                            String exhibitorLogo, String exhibitorAppointmentTime, String type,
                            String typeId, String typeOrder, String country, String address,
                            String phoneNumber, String fax, String email, String postCode,
                            String attachment, String eventId) {
            this.exhibitorName = exhibitorName;
            this.exhibitorDescription = exhibitorDescription;
            this.exhibitorId = exhibitorId;
            this.exhibitorLogo = exhibitorLogo;
            this.exhibitorAppointmentTime = exhibitorAppointmentTime;
            this.type = type;
            this.typeId = typeId;
            this.typeOrder = typeOrder;
            this.country = country;
            this.address = address;
            this.phoneNumber = phoneNumber;
            this.fax = fax;
            this.email = email;
            this.postCode = postCode;
            this.attachment = attachment;
            this.eventId = eventId;
        }

        /** By exhibitorName; true sorts descending. */
        public static class CompareExhibitorName implements Comparator<exhibitorObj> {
            private final boolean desc;

            public CompareExhibitorName(boolean desc) {
                this.desc = desc;
            }

            @Override
            public int compare(exhibitorObj a, exhibitorObj b) {
                // A Java null name goes last when desc is false. Names that differ only in case
                // compare as 0 and keep their input order under a stable sort.
                return desc ? compareText(b.exhibitorName, a.exhibitorName)
                        : compareText(a.exhibitorName, b.exhibitorName);
            }
        }

        /** By typeOrder as a number; true sorts descending. */
        public static class CompareTypeOrder implements Comparator<exhibitorObj> {
            private final boolean desc;

            public CompareTypeOrder(boolean desc) {
                this.desc = desc;
            }

            @Override
            public int compare(exhibitorObj a, exhibitorObj b) {
                // To group exhibitors by type and order them by name within each group, sort by
                // name first and then by typeOrder with a stable sort. Equal typeOrder values
                // compare as 0 and keep the earlier name order.
                return desc ? compareNumber(b.typeOrder, a.typeOrder) : compareNumber(a.typeOrder, b.typeOrder);
            }
        }
    }

    /** A sponsor; sponsorTitle is its type, by which the list is grouped. */
    public static class eventSponsorObj {
        public String id;
        public String name;
        public String description;
        public String address1;
        public String address2;
        public String city;
        public String country;
        public String postalCode;
        public String website;
        public String email;
        public String phoneNumber;
        public String fax;
        public String logo;
        /**
         * Two independent order fields: order ranks sponsors and typeOrder ranks the sponsor
         * types. Both are numbers held as text, each with its own comparator below.
         */
        public String order;
        public String sponsorTitle;
        public String typeOrder;

        public eventSponsorObj(String id, String name, String description, String address1, String address2,
                               String city, String country, String postalCode, String website, String email,
                               String phoneNumber, String fax, String logo, String order, String sponsorTitle,
                               String typeOrder) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.address1 = address1;
            this.address2 = address2;
            this.city = city;
            this.country = country;
            this.postalCode = postalCode;
            this.website = website;
            this.email = email;
            this.phoneNumber = phoneNumber;
            this.fax = fax;
            this.logo = logo;
            this.order = order;
            this.sponsorTitle = sponsorTitle;
            this.typeOrder = typeOrder;
        }

        /** By order as a number; true sorts descending. */
        public static class CompareOrder implements Comparator<eventSponsorObj> {
            private final boolean desc;

            public CompareOrder(boolean desc) {
                this.desc = desc;
            }

            @Override
            public int compare(eventSponsorObj a, eventSponsorObj b) {
                // Example: orders "3", "12" and "null" sort as 3, 12, "null" when desc is false,
                // and as "null", 12, 3 when desc is true.
                return desc ? compareNumber(b.order, a.order) : compareNumber(a.order, b.order);
            }
        }

        /** By typeOrder as a number; true sorts descending. */
        public static class CompareTypeOrder implements Comparator<eventSponsorObj> {
            private final boolean desc;

            public CompareTypeOrder(boolean desc) {
                this.desc = desc;
            }

            @Override
            public int compare(eventSponsorObj a, eventSponsorObj b) {
                // Combine with CompareOrder by sorting on order first and then on typeOrder with a
                // stable sort; sponsors of one type then keep their order ranking.
                return desc ? compareNumber(b.typeOrder, a.typeOrder) : compareNumber(a.typeOrder, b.typeOrder);
            }
        }
    }

    /**
     * A booth. boothXpos and boothYpos are the booth's centre cell on the floor plan. It is
     * passed between the floor plan screens as Serializable. Two booths are equal when their ids
     * are.
     */
    public static class boothObj implements Serializable {
        public String boothId;
        public String boothNumber;
        public int boothXpos;
        public int boothYpos;
        public String floorPlanId;
        public String rental;
        public String cellString;
        public String eventId;
        public String exhibitorId;
        public String boothSize;
        public String boothType;
        public String numberOfExhibitor;
        public String floorPlanName;
        /**
         * Not set by the constructor; it stays Java null until setExhibitorName runs.
         */
        public String exhibitorName;

        /**
         * Takes thirteen values; exhibitorName is filled later by its setter. Every field is a
         * String or an int, so the booth serializes whole.
         */
        public boothObj(String boothId, String boothNumber, int boothXpos, int boothYpos, String floorPlanId,
                        String rental, String cellString, String eventId, String exhibitorId, String boothSize,
                        String boothType, String numberOfExhibitor, String floorPlanName) {
            this.boothId = boothId;
            this.boothNumber = boothNumber;
            this.boothXpos = boothXpos;
            this.boothYpos = boothYpos;
            this.floorPlanId = floorPlanId;
            this.rental = rental;
            this.cellString = cellString;
            this.eventId = eventId;
            this.exhibitorId = exhibitorId;
            this.boothSize = boothSize;
            this.boothType = boothType;
            this.numberOfExhibitor = numberOfExhibitor;
            this.floorPlanName = floorPlanName;
        }

        public void setExhibitorName(String exhibitorName) {
            this.exhibitorName = exhibitorName;
        }

        @Override
        public boolean equals(Object o) {
            // Only boothId counts, so one booth read from two floor plan queries is a single entry
            // for contains and HashSet.
            return o instanceof boothObj && sameText(boothId, ((boothObj) o).boothId);
        }

        @Override
        public int hashCode() {
            return hashText(boothId);
        }

        /** By boothNumber, numbers by value before other text; true sorts descending. */
        public static class CompareBoothNumber implements Comparator<boothObj> {
            private final boolean desc;

            public CompareBoothNumber(boolean desc) {
                this.desc = desc;
            }

            @Override
            public int compare(boothObj a, boothObj b) {
                // Example: booth numbers "9", "10" and "A1" sort as 9, 10, "A1" when desc is
                // false, and as "A1", 10, 9 when desc is true. "A1" and "a1" compare as 0.
                return desc ? compareNumber(b.boothNumber, a.boothNumber)
                        : compareNumber(a.boothNumber, b.boothNumber);
            }
        }
    }

    /** One cell of a booth; xPos and yPos are numbers held as text, or "null". */
    public static class cellObj {
        /**
         * Positions are text, not ints, so they go through compareNumber. The class has no equals
         * override, so cells are distinct by identity.
         */
        public String cellId;
        public String xPos;
        public String yPos;
        public String cellType;

        public cellObj(String cellId, String xPos, String yPos, String cellType) {
            this.cellId = cellId;
            this.xPos = xPos;
            this.yPos = yPos;
            this.cellType = cellType;
        }

        /** By xPos as a number, "null" last; true sorts descending. */
        public static class CompareXPos implements Comparator<cellObj> {
            private final boolean desc;

            public CompareXPos(boolean desc) {
                this.desc = desc;
            }

            @Override
            public int compare(cellObj a, cellObj b) {
                // Sorting by xPos and then by yPos with a stable sort gives rows by y, with x
                // ascending within each row, because equal yPos values keep the x order.
                return desc ? compareNumber(b.xPos, a.xPos) : compareNumber(a.xPos, b.xPos);
            }
        }

        /** By yPos as a number, "null" last; true sorts descending. */
        public static class CompareYPos implements Comparator<cellObj> {
            private final boolean desc;

            public CompareYPos(boolean desc) {
                this.desc = desc;
            }

            @Override
            public int compare(cellObj a, cellObj b) {
                // Same comparison as CompareXPos, on yPos. With desc true the swapped call also
                // moves non-numeric positions, including "null", to the front.
                return desc ? compareNumber(b.yPos, a.yPos) : compareNumber(a.yPos, b.yPos);
            }
        }
    }

    /** An exhibitor's booth on a floor plan, with the cell range it covers. */
    public static class exhibitorBoothObj {
        /**
         * All positions are primitive ints, so a missing position cannot be stored as "null" here;
         * the fields hold exactly what the constructor receives.
         */
        public String exhibitorId;
        public String boothId;
        public String boothNumber;
        public int boothXpos;
        public int boothYpos;
        public int boothStartXPos;
        public int boothEndXPos;
        public int boothStartYPos;
        public int boothEndYPos;
        public String floorPlanId;

        public exhibitorBoothObj(String exhibitorId, String boothId, String boothNumber, int boothXpos,
                                 int boothYpos, int boothStartXPos, int boothEndXPos, int boothStartYPos,
                                 int boothEndYPos, String floorPlanId) {
            this.exhibitorId = exhibitorId;
            this.boothId = boothId;
            this.boothNumber = boothNumber;
            this.boothXpos = boothXpos;
            this.boothYpos = boothYpos;
            this.boothStartXPos = boothStartXPos;
            this.boothEndXPos = boothEndXPos;
            this.boothStartYPos = boothStartYPos;
            this.boothEndYPos = boothEndYPos;
            this.floorPlanId = floorPlanId;
        }
    }

    /** A floor plan; the sizes are numbers held as text. */
    public static class FloorPlanObj {
        public String floorId;
        public String eventId;
        public String floorURL;
        /**
         * Width and height are text, so any arithmetic on them must parse them first and must
         * handle "null" or other non-numeric values.
         */
        public String floorActualWidth;
        public String floorActualHeight;
        public String floorOrder;
        public String floorDisplayName;

        public FloorPlanObj(String floorId, String eventId, String floorURL, String floorActualWidth,
                            String floorActualHeight, String floorOrder, String floorDisplayName) {
            this.floorId = floorId;
            this.eventId = eventId;
            this.floorURL = floorURL;
            this.floorActualWidth = floorActualWidth;
            this.floorActualHeight = floorActualHeight;
            this.floorOrder = floorOrder;
            this.floorDisplayName = floorDisplayName;
        }

        /** By floorOrder as a number; true sorts descending. */
        public static class CompareOrder implements Comparator<FloorPlanObj> {
            private final boolean desc;

            public CompareOrder(boolean desc) {
                this.desc = desc;
            }

            @Override
            public int compare(FloorPlanObj a, FloorPlanObj b) {
                // Example: floor orders "1", "2" and "10" sort 1, 2, 10 when desc is false. A plan
                // whose order does not parse goes after them, and with desc true it goes before
                // them.
                return desc ? compareNumber(b.floorOrder, a.floorOrder) : compareNumber(a.floorOrder, b.floorOrder);
            }
        }
    }

    /** An iBeacon; messageSendTime (ms) is updated in place when a notification is sent. */
    public static class beaconObj {
        public String beacon_id;
        public String need_monitoring;
        public String required_distance;
        public String beacon_type;
        public String beacon_uuid;
        public String beacon_major;
        public String beaco_minor;
        public String beacon_co_x;
        public String beacon_co_y;
        public String beacon_notify_id;
        public String beacon_notify_title;
        public String beacon_notify_detail;
        public String beacon_notify_action;
        public String attendee_id;
        public String attendee_fullname;
        /**
         * A primitive long in milliseconds, so "not yet sent" cannot be Java null; it holds
         * whatever the constructor received until a caller updates it.
         */
        public long messageSendTime;
        public String status;
        public String totalToPush;
        public String interval;
        public String intervalType;
        public String totalHashPushed;
        public String eventId;

        /**
         * Twenty-two positional arguments, all Strings except messageSendTime. When adding or
         * removing a field, every caller must keep the declared order.
         */
        public beaconObj(String beacon_id, String need_monitoring, String required_distance,
                         String beacon_type, String beacon_uuid, String beacon_major, String beaco_minor,
                         String beacon_co_x, String beacon_co_y, String beacon_notify_id,
                         String beacon_notify_title, String beacon_notify_detail,
                         String beacon_notify_action, String attendee_id, String attendee_fullname,
                         long messageSendTime, String status, String totalToPush, String interval,
                         String intervalType, String totalHashPushed, String eventId) {
            this.beacon_id = beacon_id;
            this.need_monitoring = need_monitoring;
            this.required_distance = required_distance;
            this.beacon_type = beacon_type;
            this.beacon_uuid = beacon_uuid;
            this.beacon_major = beacon_major;
            this.beaco_minor = beaco_minor;
            this.beacon_co_x = beacon_co_x;
            this.beacon_co_y = beacon_co_y;
            this.beacon_notify_id = beacon_notify_id;
            this.beacon_notify_title = beacon_notify_title;
            this.beacon_notify_detail = beacon_notify_detail;
            this.beacon_notify_action = beacon_notify_action;
            this.attendee_id = attendee_id;
            this.attendee_fullname = attendee_fullname;
            this.messageSendTime = messageSendTime;
            this.status = status;
            this.totalToPush = totalToPush;
            this.interval = interval;
            this.intervalType = intervalType;
            this.totalHashPushed = totalHashPushed;
            this.eventId = eventId;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Activity feed, attendees, polling, survey and live questions
    // ---------------------------------------------------------------------------------------

    /** A feed post, filled through its setters. */
    public static class feedObj {
        /**
         * No constructor: a new post has every text field and all three lists set to Java null,
         * and isFav false, until the setters run.
         */
        public String id;
        public String eventId;
        public String type;
        public String feeds;
        public String timestamp;
        public String isShown;
        public String attendeeId;
        public String username;
        public String firstName;
        public String middleName;
        public String lastName;
        /**
         * These lists stay Java null until their setters run, so a reader must allow for null as
         * well as for an empty list.
         */
        public ArrayList<feedMediaObj> feedMediaObjs;
        public ArrayList<feedCommentObj> commentObjs;
        public ArrayList<feedFavObj> favObjs;
        public boolean isFav;
        public String favId;

        public void setId(String id) {
            this.id = id;
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setFeeds(String feeds) {
            this.feeds = feeds;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public void setIsShown(String isShown) {
            this.isShown = isShown;
        }

        public void setAttendeeId(String attendeeId) {
            this.attendeeId = attendeeId;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public void setMiddleName(String middleName) {
            this.middleName = middleName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        /**
         * Stores the caller's list reference rather than a copy, so later changes to that list are
         * seen through this post and the other way round.
         */
        public void setFeedMediaObjs(ArrayList<feedMediaObj> feedMediaObjs) {
            this.feedMediaObjs = feedMediaObjs;
        }

        public void setCommentObjs(ArrayList<feedCommentObj> commentObjs) {
            this.commentObjs = commentObjs;
        }

        public void setFavObjs(ArrayList<feedFavObj> favObjs) {
            this.favObjs = favObjs;
        }

        public void setIsFav(boolean isFav) {
            this.isFav = isFav;
        }

        public void setFavId(String favId) {
            this.favId = favId;
        }

        /**
         * By timestamp ("yyyy-MM-dd HH:mm:ss"); true sorts ascending, false puts the newest post
         * first, as the feed needs (element 0 is the latest, the last element the earliest).
         */
        public static class CompareTimeStamp implements Comparator<feedObj> {
            private final boolean asc;

            public CompareTimeStamp(boolean asc) {
                this.asc = asc;
            }

            @Override
            public int compare(feedObj a, feedObj b) {
                // Ties at the same second compare as 0 and keep their input order under a stable
                // sort. A Java null timestamp goes last when asc is true.
                return asc ? compareText(a.timestamp, b.timestamp) : compareText(b.timestamp, a.timestamp);
            }
        }
    }

    /**
     * One media item of a post, linked by feedId. Text fields are stored as given, and nothing
     * here sorts or groups items by post.
     */
    public static class feedMediaObj {
        public String id;
        public String feedId;
        public String caption;
        public String mediaId;
        public String mediaType;
        public String timestamp;
        public String isShown;

        public feedMediaObj(String id, String feedId, String caption, String mediaId, String mediaType,
                            String timestamp, String isShown) {
            this.id = id;
            this.feedId = feedId;
            this.caption = caption;
            this.mediaId = mediaId;
            this.mediaType = mediaType;
            this.timestamp = timestamp;
            this.isShown = isShown;
        }
    }

    /**
     * One comment on a post, linked by feedId, with the commenter's name parts. The class declares
     * no comparator, so ordering comments is left to the caller.
     */
    public static class feedCommentObj {
        public String id;
        public String feedId;
        public String comment;
        public String timestamp;
        public String isShown;
        public String attendeeId;
        public String username;
        public String firstName;
        public String middleName;
        public String lastName;

        public feedCommentObj(String id, String feedId, String comment, String timestamp, String isShown,
                              String attendeeId, String username, String firstName, String middleName,
                              String lastName) {
            this.id = id;
            this.feedId = feedId;
            this.comment = comment;
            this.timestamp = timestamp;
            this.isShown = isShown;
            this.attendeeId = attendeeId;
            this.username = username;
            this.firstName = firstName;
            this.middleName = middleName;
            this.lastName = lastName;
        }
    }

    /** A like on a feed post; id is the favourite id. */
    public static class feedFavObj {
        /**
         * Same name and visibility fields as feedCommentObj, plus favType in place of the comment
         * text.
         */
        public String id;
        public String feedId;
        public String favType;
        public String timestamp;
        public String isShown;
        public String attendeeId;
        public String username;
        public String firstName;
        public String middleName;
        public String lastName;

        public feedFavObj(String id, String feedId, String favType, String timestamp, String isShown,
                          String attendeeId, String username, String firstName, String middleName,
                          String lastName) {
            this.id = id;
            this.feedId = feedId;
            this.favType = favType;
            this.timestamp = timestamp;
            this.isShown = isShown;
            this.attendeeId = attendeeId;
            this.username = username;
            this.firstName = firstName;
            this.middleName = middleName;
            this.lastName = lastName;
        }
    }

    /** The logged-in attendee, filled through its setters. */
    public static class attendeeObj {
        /**
         * A new object has all six fields set to Java null until the setters run, and there is no
         * constructor that fills them at once.
         */
        public String id;
        public String firstName;
        public String middleName;
        public String lastName;
        public String photoURL;
        public String username;

        public void setId(String id) {
            this.id = id;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public void setMiddleName(String middleName) {
            this.middleName = middleName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public void setPhotoURL(String photoURL) {
            this.photoURL = photoURL;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }

    /** A poll, filled through its setters. Two polls are equal when their ids are. */
    public static class pollingObj {
        public String id;
        public String title;
        public String isVisible;
        public String status;
        public String order;
        public String accessCode;

        public void setId(String id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setIsVisible(String isVisible) {
            this.isVisible = isVisible;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setOrder(String order) {
            this.order = order;
        }

        public void setAccessCode(String accessCode) {
            this.accessCode = accessCode;
        }

        @Override
        public boolean equals(Object o) {
            // Only id counts, so a poll re-read with a new status or order replaces or matches the
            // old one by id in contains and HashSet.
            return o instanceof pollingObj && sameText(id, ((pollingObj) o).id);
        }

        @Override
        public int hashCode() {
            return hashText(id);
        }

        /** By order as a number; true sorts ascending. */
        public static class ComparePollingOrder implements Comparator<pollingObj> {
            private final boolean asc;

            public ComparePollingOrder(boolean asc) {
                this.asc = asc;
            }

            @Override
            public int compare(pollingObj a, pollingObj b) {
                // Example: orders "2", "1" and "10" sort as 1, 2, 10 when asc is true. A poll
                // whose order was never set (Java null) goes last there and first when asc is
                // false.
                return asc ? compareNumber(a.order, b.order) : compareNumber(b.order, a.order);
            }
        }
    }

    /** A survey question; quetionOption holds the question's options. */
    public static class surveyQuestionObj {
        public String questionId;
        public String questionTitle;
        public String questionPlaceHolder;
        public String questionType;
        public JSONObject quetionOption;

        public surveyQuestionObj(String questionId, String questionTitle, String questionPlaceHolder,
                                 String questionType, JSONObject quetionOption) {
            this.questionId = questionId;
            this.questionTitle = questionTitle;
            this.questionPlaceHolder = questionPlaceHolder;
            this.questionType = questionType;
            // Keeps the given JSONObject reference as is, so changes made to that object elsewhere
            // are visible through this field.
            this.quetionOption = quetionOption;
        }
    }

    /** A live question; numberOfVoter and isVotedByAttendee change in place on a vote. */
    public static class questionObj {
        public String questionId;
        public String questioner;
        public String question;
        public String status;
        public String postTimestamp;
        /**
         * A count held as text, so any arithmetic on it needs parsing first. isVotedByAttendee is
         * text as well, not a boolean.
         */
        public String numberOfVoter;
        public String isVotedByAttendee;
        public String questionerSalutation;
        public String questionerFirstName;
        public String questionerMiddleName;
        public String questionerLastName;
        public String askAsAnonymous;

        public questionObj(String questionId, String questioner, String question, String status,
                           String postTimestamp, String numberOfVoter, String isVotedByAttendee,
                           String questionerSalutation, String questionerFirstName,
                           String questionerMiddleName, String questionerLastName, String askAsAnonymous) {
            this.questionId = questionId;
            this.questioner = questioner;
            this.question = question;
            this.status = status;
            this.postTimestamp = postTimestamp;
            this.numberOfVoter = numberOfVoter;
            this.isVotedByAttendee = isVotedByAttendee;
            this.questionerSalutation = questionerSalutation;
            this.questionerFirstName = questionerFirstName;
            this.questionerMiddleName = questionerMiddleName;
            this.questionerLastName = questionerLastName;
            this.askAsAnonymous = askAsAnonymous;
        }

        /** By postTimestamp ("yyyy-MM-dd HH:mm:ss"); true sorts descending, newest first. */
        public static class CompareTime implements Comparator<questionObj> {
            private final boolean desc;

            public CompareTime(boolean desc) {
                this.desc = desc;
            }

            @Override
            public int compare(questionObj a, questionObj b) {
                // Example: questions posted at "10:00:30" and "10:00:00" on one day show 10:00:30
                // first when desc is true. Equal timestamps keep their input order under a stable
                // sort.
                return desc ? compareText(b.postTimestamp, a.postTimestamp)
                        : compareText(a.postTimestamp, b.postTimestamp);
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Engagement
    // ---------------------------------------------------------------------------------------

    public static class EngagementObj {
        /**
         * Not Serializable itself, unlike the survey objects it holds; the survey list reference
         * is stored as given, without copying.
         */
        public String engagementId;
        public String engagementName;
        public String engagementDescription;
        public ArrayList<EngagementSurveyObj> engagementSurveyObjs;

        public EngagementObj(String engagementId, String engagementName, String engagementDescription,
                             ArrayList<EngagementSurveyObj> engagementSurveyObjs) {
            this.engagementId = engagementId;
            this.engagementName = engagementName;
            this.engagementDescription = engagementDescription;
            this.engagementSurveyObjs = engagementSurveyObjs;
        }
    }

    /** A survey of an engagement; passed to the survey page as Serializable. */
    public static class EngagementSurveyObj implements Serializable {
        public String engagementId;
        public String surveyId;
        public String surveyOrder;
        public String surveyTitle;
        public String surveyDescription;
        public String surveyType;
        /**
         * ArrayList and both element types are Serializable, so writing a survey also writes its
         * dependencies and questions. A Java null list is written and read back as null.
         */
        public ArrayList<EngagementDependencyObj> engagementDependencyObjs;
        public ArrayList<EngagementSurveyQuestionObj> engagementSurveyQuestionObjs;

        public EngagementSurveyObj(String engagementId, String surveyId, String surveyOrder,
                                   String surveyTitle, String surveyDescription, String surveyType,
                                   ArrayList<EngagementDependencyObj> engagementDependencyObjs,
                                   ArrayList<EngagementSurveyQuestionObj> engagementSurveyQuestionObjs) {
            this.engagementId = engagementId;
            this.surveyId = surveyId;
            this.surveyOrder = surveyOrder;
            this.surveyTitle = surveyTitle;
            this.surveyDescription = surveyDescription;
            this.surveyType = surveyType;
            this.engagementDependencyObjs = engagementDependencyObjs;
            this.engagementSurveyQuestionObjs = engagementSurveyQuestionObjs;
        }

        /** By surveyOrder as a number; true sorts descending. */
        public static class ComparesurveyOrderStamp implements Comparator<EngagementSurveyObj> {
            private final boolean desc;

            public ComparesurveyOrderStamp(boolean desc) {
                this.desc = desc;
            }

            @Override
            public int compare(EngagementSurveyObj a, EngagementSurveyObj b) {
                // Example: survey orders "1", "3" and "20" sort 1, 3, 20 when desc is false.
                // Non-numeric orders follow them, and when desc is true they come first.
                return desc ? compareNumber(b.surveyOrder, a.surveyOrder) : compareNumber(a.surveyOrder, b.surveyOrder);
            }
        }
    }

    /** A survey that must be finished before the survey holding this entry. */
    public static class EngagementDependencyObj implements Serializable {
        /**
         * Four text fields, all Serializable, so a dependency travels inside EngagementSurveyObj
         * when that survey is serialized.
         */
        public String surveyId;
        public String dependencyId;
        public String dependSurveyTitle;
        public String dependSurveyDescription;

        public EngagementDependencyObj(String surveyId, String dependencyId, String dependSurveyTitle,
                                       String dependSurveyDescription) {
            this.surveyId = surveyId;
            this.dependencyId = dependencyId;
            this.dependSurveyTitle = dependSurveyTitle;
            this.dependSurveyDescription = dependSurveyDescription;
        }
    }

    /** A survey question; questionOptions and questionAnswer are JSON text or "null". */
    public static class EngagementSurveyQuestionObj implements Serializable {
        public String surveyId;
        public String questionId;
        public String questionType;
        public String questionTitle;
        /**
         * Text, not a boolean, so it is tested by its content; this class stores it without
         * checking.
         */
        public String questionCompulsory;
        public String questionOrder;
        public String questionOptions;
        public String questionAnswer;

        public EngagementSurveyQuestionObj(String surveyId, String questionId, String questionType,
                                           String questionTitle, String questionCompulsory,
                                           String questionOrder, String questionOptions,
                                           String questionAnswer) {
            this.surveyId = surveyId;
            this.questionId = questionId;
            this.questionType = questionType;
            this.questionTitle = questionTitle;
            this.questionCompulsory = questionCompulsory;
            this.questionOrder = questionOrder;
            this.questionOptions = questionOptions;
            this.questionAnswer = questionAnswer;
        }

        /** By questionOrder as a number; true sorts descending. */
        public static class CompareQuestionOrderStamp implements Comparator<EngagementSurveyQuestionObj> {
            private final boolean desc;

            public CompareQuestionOrderStamp(boolean desc) {
                this.desc = desc;
            }

            @Override
            public int compare(EngagementSurveyQuestionObj a, EngagementSurveyQuestionObj b) {
                // Example: question orders "2", "10" and "1" sort as 1, 2, 10 when desc is false,
                // and as 10, 2, 1 when desc is true, with any non-numeric order moved to the
                // front.
                return desc ? compareNumber(b.questionOrder, a.questionOrder)
                        : compareNumber(a.questionOrder, b.questionOrder);
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Social matching and match making
    // ---------------------------------------------------------------------------------------

    /** An attendee offered for social matching. Two objects are equal when their attendee ids are. */
    public static class SocialMatchingAttendeesObj {
        public String attendeeId;
        public String attendeeFirstName;
        public String attendeeMiddleName;
        public String attendeeLastName;
        public String attendeeFullName;
        public String attendeePhoto;
        public String attendeePosition;
        public String attendeeCompanyName;
        public String attendeeSendRequestInSocialMatching;
        public String attendeeReceiveRequestInSocialMatching;
        public String attendeeFavorited;
        public String attendeeArchived;
        public String attendeeExhibitor;
        public String attendeeEmail;
        public String badgeName;
        public String regType;
        public String country;

        /**
         * Seventeen positional String arguments. The request, favourite, archive and exhibitor
         * flags are all text, so their meaning depends on the values callers pass.
         */
        public SocialMatchingAttendeesObj(String attendeeId, String attendeeFirstName,
                                          String attendeeMiddleName, String attendeeLastName,
                                          String attendeeFullName, String attendeePhoto,
                                          String attendeePosition, String attendeeCompanyName,
                                          String attendeeSendRequestInSocialMatching,
                                          String attendeeReceiveRequestInSocialMatching,
                                          String attendeeFavorited, String attendeeArchived,
                                          String attendeeExhibitor, String attendeeEmail, String badgeName,
                                          String regType, String country) {
            this.attendeeId = attendeeId;
            this.attendeeFirstName = attendeeFirstName;
            this.attendeeMiddleName = attendeeMiddleName;
            this.attendeeLastName = attendeeLastName;
            this.attendeeFullName = attendeeFullName;
            this.attendeePhoto = attendeePhoto;
            this.attendeePosition = attendeePosition;
            this.attendeeCompanyName = attendeeCompanyName;
            this.attendeeSendRequestInSocialMatching = attendeeSendRequestInSocialMatching;
            this.attendeeReceiveRequestInSocialMatching = attendeeReceiveRequestInSocialMatching;
            this.attendeeFavorited = attendeeFavorited;
            this.attendeeArchived = attendeeArchived;
            this.attendeeExhibitor = attendeeExhibitor;
            this.attendeeEmail = attendeeEmail;
            this.badgeName = badgeName;
            this.regType = regType;
            this.country = country;
        }

        @Override
        public boolean equals(Object o) {
            // Only attendeeId counts, so one attendee returned in two lists is a single entry for
            // contains, indexOf and HashSet.
            return o instanceof SocialMatchingAttendeesObj
                    && sameText(attendeeId, ((SocialMatchingAttendeesObj) o).attendeeId);
        }

        @Override
        public int hashCode() {
            return hashText(attendeeId);
        }

        /** By attendeeFullName; true sorts ascending. */
        public static class CompareNameStamp implements Comparator<SocialMatchingAttendeesObj> {
            private final boolean asc;

            public CompareNameStamp(boolean asc) {
                this.asc = asc;
            }

            @Override
            public int compare(SocialMatchingAttendeesObj a, SocialMatchingAttendeesObj b) {
                // Only attendeeFullName is compared, so two different attendees with the same name
                // compare as 0 while equals says they differ. A TreeSet built with this comparator
                // would keep only one of them; sorting a list keeps both.
                return asc ? compareText(a.attendeeFullName, b.attendeeFullName)
                        : compareText(b.attendeeFullName, a.attendeeFullName);
            }
        }
    }

    /**
     * A social matching appointment with another attendee. status, the time slot and the rating
     * change in place; rating fields hold "null" when there is no rating. Lists of it are passed
     * in a Bundle as Serializable. Two appointments are equal when their ids are.
     */
    public static class MatchingAppointmentObj implements Serializable {
        public String attendeeId;
        public String attendeeFirstName;
        public String attendeeMiddleName;
        public String attendeeLastName;
        public String attendeeFullName;
        public String attendeePosition;
        public String attendeeCompanyName;
        public String attendeePhoto;
        public String timeSlotId;
        public String timeSlotDateTime;
        public String appointmentId;
        public String requestorMessage;
        public String status;
        public String requestDateTime;
        public String lastUpdateDateTime;
        public String direction;
        public String ratingId;
        public String ratingValue;

        /**
         * Eighteen positional String arguments; all fields are Strings, so the appointment
         * serializes whole.
         */
        public MatchingAppointmentObj(String attendeeId, String attendeeFirstName, String attendeeMiddleName,
                                      String attendeeLastName, String attendeeFullName,
                                      String attendeePosition, String attendeeCompanyName,
                                      String attendeePhoto, String timeSlotId, String timeSlotDateTime,
                                      String appointmentId, String requestorMessage, String status,
                                      String requestDateTime, String lastUpdateDateTime, String direction,
                                      String ratingId, String ratingValue) {
            this.attendeeId = attendeeId;
            this.attendeeFirstName = attendeeFirstName;
            this.attendeeMiddleName = attendeeMiddleName;
            this.attendeeLastName = attendeeLastName;
            this.attendeeFullName = attendeeFullName;
            this.attendeePosition = attendeePosition;
            this.attendeeCompanyName = attendeeCompanyName;
            this.attendeePhoto = attendeePhoto;
            this.timeSlotId = timeSlotId;
            this.timeSlotDateTime = timeSlotDateTime;
            this.appointmentId = appointmentId;
            this.requestorMessage = requestorMessage;
            this.status = status;
            this.requestDateTime = requestDateTime;
            this.lastUpdateDateTime = lastUpdateDateTime;
            this.direction = direction;
            this.ratingId = ratingId;
            this.ratingValue = ratingValue;
        }

        @Override
        public boolean equals(Object o) {
            // Only appointmentId counts, so an appointment whose status or slot changed still
            // matches its earlier copy in lists and HashSet.
            return o instanceof MatchingAppointmentObj
                    && sameText(appointmentId, ((MatchingAppointmentObj) o).appointmentId);
        }

        @Override
        public int hashCode() {
            return hashText(appointmentId);
        }

        /** By timeSlotDateTime ("yyyy-MM-dd HH:mm:ss"); true sorts ascending. */
        public static class CompareTimeStamp implements Comparator<MatchingAppointmentObj> {
            private final boolean asc;

            public CompareTimeStamp(boolean asc) {
                this.asc = asc;
            }

            @Override
            public int compare(MatchingAppointmentObj a, MatchingAppointmentObj b) {
                // Example: on one day, slots at "14:00:00" and "09:30:00" sort 09:30 first when
                // asc is true. Appointments with equal slot times keep their input order under a
                // stable sort.
                return asc ? compareText(a.timeSlotDateTime, b.timeSlotDateTime)
                        : compareText(b.timeSlotDateTime, a.timeSlotDateTime);
            }
        }
    }

    /**
     * A time slot of the attendee, with the attendee booked into it ("null" fields when free).
     * timeSlotDate and timeSlotTime are the two parts of timeSlotDateTime. Passed to the detail
     * page as Serializable.
     */
    public static class MatchingTimeSlotobj implements Serializable {
        public String timeSlotId;
        public String timeSlotDateTime;
        public String timeSlotDate;
        public String timeSlotTime;
        public String timeSlotStatus;
        public String attendeeId;
        public String attendeeFirstName;
        public String attendeeMiddleName;
        public String attendeeLastName;
        public String attendeeFullName;
        public String attendeePosition;
        public String attendeeCompanyName;
        public String attendeePhoto;

        public MatchingTimeSlotobj(String timeSlotId, String timeSlotDateTime, String timeSlotDate,
                                   String timeSlotTime, String timeSlotStatus, String attendeeId,
                                   String attendeeFirstName, String attendeeMiddleName, String attendeeLastName,
                                   String attendeeFullName, String attendeePosition, String attendeeCompanyName,
                                   String attendeePhoto) {
            this.timeSlotId = timeSlotId;
            this.timeSlotDateTime = timeSlotDateTime;
            this.timeSlotDate = timeSlotDate;
            this.timeSlotTime = timeSlotTime;
            this.timeSlotStatus = timeSlotStatus;
            this.attendeeId = attendeeId;
            this.attendeeFirstName = attendeeFirstName;
            this.attendeeMiddleName = attendeeMiddleName;
            this.attendeeLastName = attendeeLastName;
            this.attendeeFullName = attendeeFullName;
            this.attendeePosition = attendeePosition;
            this.attendeeCompanyName = attendeeCompanyName;
            this.attendeePhoto = attendeePhoto;
        }

        /**
         * Orders the slot list by timeSlotDateTime ("yyyy-MM-dd HH:mm:ss"); true sorts ascending.
         */
        public static class CompareNameStamp implements Comparator<MatchingTimeSlotobj> {
            private final boolean asc;

            public CompareNameStamp(boolean asc) {
                this.asc = asc;
            }

            @Override
            public int compare(MatchingTimeSlotobj a, MatchingTimeSlotobj b) {
                // Slot times are compared as text, so "null" or a differently formatted value
                // sorts by its characters, after every digit-led time when asc is true.
                return asc ? compareText(a.timeSlotDateTime, b.timeSlotDateTime)
                        : compareText(b.timeSlotDateTime, a.timeSlotDateTime);
            }
        }
    }

    /** An archived attendee; the company field keeps the callers' spelling attendeeComapanyName. */
    public static class MatchingArchiveAttendeeObj {
        /**
         * All text fields; it declares no equals override, so two archive rows for the same
         * attendee are separate items.
         */
        public String archiveId;
        public String attendeeId;
        public String attendeeFirstName;
        public String attendeeMiddleName;
        public String attendeeLastName;
        public String attendeeFullName;
        public String attendeePosition;
        public String attendeeComapanyName;
        public String attendeePhoto;

        public MatchingArchiveAttendeeObj(String archiveId, String attendeeId, String attendeeFirstName,
                                          String attendeeMiddleName, String attendeeLastName,
                                          String attendeeFullName, String attendeePosition,
                                          String attendeeComapanyName, String attendeePhoto) {
            this.archiveId = archiveId;
            this.attendeeId = attendeeId;
            this.attendeeFirstName = attendeeFirstName;
            this.attendeeMiddleName = attendeeMiddleName;
            this.attendeeLastName = attendeeLastName;
            this.attendeeFullName = attendeeFullName;
            this.attendeePosition = attendeePosition;
            this.attendeeComapanyName = attendeeComapanyName;
            this.attendeePhoto = attendeePhoto;
        }

        /** By attendeeFullName; true sorts ascending. */
        public static class CompareNameStamp implements Comparator<MatchingArchiveAttendeeObj> {
            private final boolean asc;

            public CompareNameStamp(boolean asc) {
                this.asc = asc;
            }

            @Override
            public int compare(MatchingArchiveAttendeeObj a, MatchingArchiveAttendeeObj b) {
                // Same rules as the other name comparators: case is ignored, and a Java null full
                // name goes last when asc is true.
                return asc ? compareText(a.attendeeFullName, b.attendeeFullName)
                        : compareText(b.attendeeFullName, a.attendeeFullName);
            }
        }
    }

    /** A favourite attendee; the company field keeps the callers' spelling attendeeComapanyName. */
    public static class MatchingFavouriteAttendeeObj {
        /**
         * Mirrors MatchingArchiveAttendeeObj, with favouriteId in place of archiveId; there is no
         * equals override here either.
         */
        public String favouriteId;
        public String attendeeId;
        public String attendeeFirstName;
        public String attendeeMiddleName;
        public String attendeeLastName;
        public String attendeeFullName;
        public String attendeePosition;
        public String attendeeComapanyName;
        public String attendeePhoto;

        public MatchingFavouriteAttendeeObj(String favouriteId, String attendeeId, String attendeeFirstName,
                                            String attendeeMiddleName, String attendeeLastName,
                                            String attendeeFullName, String attendeePosition,
                                            String attendeeComapanyName, String attendeePhoto) {
            this.favouriteId = favouriteId;
            this.attendeeId = attendeeId;
            this.attendeeFirstName = attendeeFirstName;
            this.attendeeMiddleName = attendeeMiddleName;
            this.attendeeLastName = attendeeLastName;
            this.attendeeFullName = attendeeFullName;
            this.attendeePosition = attendeePosition;
            this.attendeeComapanyName = attendeeComapanyName;
            this.attendeePhoto = attendeePhoto;
        }

        /** By attendeeFullName; true sorts ascending. */
        public static class CompareNameStamp implements Comparator<MatchingFavouriteAttendeeObj> {
            private final boolean asc;

            public CompareNameStamp(boolean asc) {
                this.asc = asc;
            }

            @Override
            public int compare(MatchingFavouriteAttendeeObj a, MatchingFavouriteAttendeeObj b) {
                // Compared case-insensitively on the full name; equal names give 0 and keep their
                // input order under a stable sort.
                return asc ? compareText(a.attendeeFullName, b.attendeeFullName)
                        : compareText(b.attendeeFullName, a.attendeeFullName);
            }
        }
    }

    /** An attendee for match making. Two objects are equal when their attendee ids are. */
    public static class matchMakingAttendeeObj {
        public String id;
        public String email;
        public String salutation;
        public String firstName;
        public String middleName;
        public String lastName;
        public String companyName;
        public String title;
        public String workNumber;
        public String mobileNumber;
        /**
         * Text rather than a boolean, stored as given; this class does not read it.
         */
        public String isReceiveRequest;
        public String photoURL;

        public matchMakingAttendeeObj(String id, String email, String salutation, String firstName,
                                      String middleName, String lastName, String companyName, String title,
                                      String workNumber, String mobileNumber, String isReceiveRequest,
                                      String photoURL) {
            this.id = id;
            this.email = email;
            this.salutation = salutation;
            this.firstName = firstName;
            this.middleName = middleName;
            this.lastName = lastName;
            this.companyName = companyName;
            this.title = title;
            this.workNumber = workNumber;
            this.mobileNumber = mobileNumber;
            this.isReceiveRequest = isReceiveRequest;
            this.photoURL = photoURL;
        }

        @Override
        public boolean equals(Object o) {
            // Only id counts, so the same attendee found in two searches is one entry for contains
            // and HashSet.
            return o instanceof matchMakingAttendeeObj && sameText(id, ((matchMakingAttendeeObj) o).id);
        }

        @Override
        public int hashCode() {
            return hashText(id);
        }

        /** By first name, then middle and last name; true sorts ascending. */
        public static class CompareName implements Comparator<matchMakingAttendeeObj> {
            private final boolean asc;

            public CompareName(boolean asc) {
                this.asc = asc;
            }

            @Override
            public int compare(matchMakingAttendeeObj a, matchMakingAttendeeObj b) {
                // asc false swaps the two objects rather than each field, so the whole three-part
                // key reverses together.
                return asc ? compareNames(a, b) : compareNames(b, a);
            }

            /**
             * Example: two attendees both named Sam with Java null middle names give 0 on first
             * and middle name, since compareText treats two nulls as equal, so their last names
             * decide. Each later field is read only on a tie.
             */
            private static int compareNames(matchMakingAttendeeObj a, matchMakingAttendeeObj b) {
                int result = compareText(a.firstName, b.firstName);
                if (result == 0) {
                    result = compareText(a.middleName, b.middleName);
                }
                if (result == 0) {
                    result = compareText(a.lastName, b.lastName);
                }
                return result;
            }
        }
    }

    /** A match making appointment of an attendee, with the date and times of its slot. */
    public static class matchMakingAppointmentObj {
        /**
         * A flat record of one appointment; date and times are separate text fields, and the class
         * declares no comparator or equals.
         */
        public String appointmentId;
        public String attendeeId;
        public String fullName;
        public String timeSlotId;
        public String startDate;
        public String startTime;
        public String endTime;
        public String type;
        public String status;
        public String direction;

        public matchMakingAppointmentObj(String appointmentId, String attendeeId, String fullName,
                                         String timeSlotId, String startDate, String startTime,
                                         String endTime, String type, String status, String direction) {
            this.appointmentId = appointmentId;
            this.attendeeId = attendeeId;
            this.fullName = fullName;
            this.timeSlotId = timeSlotId;
            this.startDate = startDate;
            this.startTime = startTime;
            this.endTime = endTime;
            this.type = type;
            this.status = status;
            this.direction = direction;
        }
    }

    /** A time slot offered for a match making appointment. */
    public static class matchMakingCommonTimeSlot {
        /**
         * One offered slot; date, start and end are separate text fields, and status is kept as
         * given.
         */
        public String timeSlotId;
        public String eventId;
        public String date;
        public String startTime;
        public String endTime;
        public String description;
        public String status;

        public matchMakingCommonTimeSlot(String timeSlotId, String eventId, String date, String startTime,
                                         String endTime, String description, String status) {
            this.timeSlotId = timeSlotId;
            this.eventId = eventId;
            this.date = date;
            this.startTime = startTime;
            this.endTime = endTime;
            this.description = description;
            this.status = status;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Firebase chat
    // ---------------------------------------------------------------------------------------

    /**
     * A chat user, filled through its setters; setId sets user_id. Lists of it are passed in a
     * Bundle as Serializable. Two users are equal when their user ids are.
     */
    public static class firebaseUserClass implements Serializable {
        /**
         * All fields are Strings, so the user serializes whole. A new object has every field set
         * to Java null until the setters run.
         */
        public String user_id;
        public String full_name;
        public String photo_URL;
        public String username;

        public void setId(String user_id) {
            this.user_id = user_id;
        }

        public void setFullName(String full_name) {
            this.full_name = full_name;
        }

        public void setPhotoURL(String photo_URL) {
            this.photo_URL = photo_URL;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        @Override
        public boolean equals(Object o) {
            // Only user_id counts, so two users with the same id but different names or photos are
            // one entry for contains and HashSet.
            return o instanceof firebaseUserClass && sameText(user_id, ((firebaseUserClass) o).user_id);
        }

        @Override
        public int hashCode() {
            return hashText(user_id);
        }
    }

    /**
     * A node under users/&lt;event&gt;/&lt;attendee&gt;/belong_groups, read by Firebase, which needs the
     * public no-argument constructor and public fields. The timestamps are milliseconds.
     */
    public static class firebaseUserListeningGroupClass {
        public String group_id;
        /**
         * Both timestamps are primitive longs, so they read as 0 rather than null when a fresh
         * object has not been filled.
         */
        public long last_edit_timestamp;
        public long last_seen_timestamp;

        /**
         * An empty public constructor that Firebase calls before setting the public fields.
         */
        public firebaseUserListeningGroupClass() {
        }
    }

    /** A chat message under messages/&lt;group&gt;, read by Firebase (see above). */
    public static class firebaseMessageClass {
        public String message_body;
        public String create_by;
        /**
         * create_time is text here, unlike the long millisecond timestamps of the group node, so
         * it needs parsing before any time arithmetic.
         */
        public String create_time;

        /**
         * The empty public constructor Firebase calls when reading a message.
         */
        public firebaseMessageClass() {
        }
    }

    /** A chat group; only its title is read. */
    public static class firebaseGroupClass {
        /**
         * No constructor is declared, so Java supplies a public no-argument one; group_title stays
         * Java null until a value is read into it.
         */
        public String group_title;
    }
}
