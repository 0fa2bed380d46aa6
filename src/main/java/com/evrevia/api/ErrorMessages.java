/*
 * Maps numeric API status codes to readable English text and pulls such a code out of an ApiResult
 * message. The static block fills the shared messages table once, when the class is first
 * initialized, so a number from parseStatusCode can be looked up in it right away. A code with no
 * entry yields null from SparseArray.get. parseStatusCode reads the number left after removing
 * "StatusCode = " and every line after the first; anything that is not then a whole integer gives
 * 0.
 */
package com.evrevia.api;

import android.util.SparseArray;

public class ErrorMessages {

    /**
     * Keyed by status code. SparseArray stores int keys without boxing and suits the gap between
     * 146 and 20000. It is filled only by the static block below, and get on a missing code
     * returns null, so callers need a fallback for unknown codes.
     */
    public static SparseArray<String> messages;

    /**
     * Turns a message such as "StatusCode = 13\nThe Geocache was not found." into 13. The prefix
     * is removed, then each line break and the rest of its line is cut, since dot does not match a
     * newline, leaving "13" for parseInt. A message that lacks the prefix but is a plain number,
     * like "7", also parses. A null res throws NullPointerException before the try, because
     * res.message is read unguarded.
     */
    public static int parseStatusCode(ApiResult res) {
        // A missing message maps to 0, the same value as the "OK" entry, so a null message and a
        // real status 0 look alike to the caller.
        if (res.message == null) {
            return 0;
        }

        int code = 0;

        // parseInt throws NumberFormatException for text like "OK" or "StatusCode = 13 extra", and
        // for values beyond int range; the catch turns every such case into 0.
        try {
            code = Integer.parseInt(res.message.replace("StatusCode = ", "")
                    .replaceAll("\n.*", ""));
        } catch (Exception ex) {
            code = 0;
        }
        // The result is either the parsed number or 0. Negative text such as "StatusCode = -1"
        // parses as well, and it has no entry in messages.
        return code;
    }

    public static int errorCode;

    static {
        // Runs once at class initialization, before any use of messages or parseStatusCode. Texts
        // containing {0} or {1} keep those placeholders as literal characters, since nothing here
        // substitutes values into them.
        messages = new SparseArray<String>();

        // Codes 0 to 9 are general outcomes together with authorization, token and application-key
        // errors.
        messages.put(0, "OK");
        messages.put(1, "Fail");
        messages.put(2, "Not authorized");
        messages.put(3, "The access token is expired.");
        messages.put(4, "User did not authorize you access on their behalf.");
        messages.put(5, "User token is not valid.");
        messages.put(6, "Application token is not valid.");
        messages.put(7, "Your Application key has not been approved.");
        messages.put(8, "Geocache not available.");
        messages.put(9, "This function is not implemented.");
        // Codes 10 to 21 cover writing logs, notes and photos. Several state length limits (4000,
        // 50 and 500 characters) in the text itself, so in this class those limits exist only as
        // prose.
        messages.put(10, "WptLogTypeId is not valid please call GetWptLogTypes for a list of valid ids.");
        messages.put(11, "Locked caches cannot be logged to.");
        messages.put(12, "The Geocache code provided is invalid.");
        messages.put(13, "The Geocache was not found.");
        messages.put(14, "The Account was not found.");
        messages.put(15, "The DateTime provided must be between {0} and {1}.");
        messages.put(16, "The log note can not be empty.");
        messages.put(17, "The log note is too long. It must be less than 4000 characters.");
        messages.put(18, "This session has expired please call OpenSession to create a new session.");
        messages.put(19, "The photo caption is too long. It must be less than 50 characters.");
        messages.put(20, "The photo description is too long. It must be less than 500 characters.");
        messages.put(21, "No image data was provided so no image can be uploaded.");
        // Codes 22 to 34 are load and update failures, plus the NotFoundByUser filter rules, where
        // membership level decides how many users may be named.
        messages.put(22, "Failed to load profile.");
        messages.put(23, "Failed to load log.");
        messages.put(24, "Log not owned by user");
        messages.put(25, "Image upload failed.");
        messages.put(26, "Cache note update failed.");
        messages.put(27, "Cache note delete failed.");
        messages.put(28, "Failed to log trackable.");
        messages.put(29, "You must provide a log type.");
        messages.put(30, "Point can not be null and Distance must be > 0 and less than {0} meters.");
        messages.put(31, "At least a Basic membership is required to use the NotFoundByUser filter.");
        messages.put(32, "A Premium membership is required to add more than yourself to the NotFoundByUser filter.");
        messages.put(33, "A minimum of 1 and a maximum of {0} users are allowed for the NotFoundByUser filter.");
        messages.put(34, "The User's public GUID is required to retrieve their Souvenirs.");
        // Codes 35 to 45 come from trackable logging and state rules about the item's state, such
        // as holding it before certain logs or not logging to an archived one.
        messages.put(35, "LogType is incorrect for this trackable");
        messages.put(36, "Travel bug code not valid");
        messages.put(37, "Tracking Number is required");
        messages.put(38, "Tracking Number not valid");
        messages.put(39, "You can not log to an archived trackable");
        messages.put(40, "This log requires the person to hold the trackable item first");
        messages.put(41, "The user is already holding the trackable item, they can't use this log");
        messages.put(42, "Trackable already marked as missing.");
        messages.put(43, "You are unable to mark the trackable missing.");
        messages.put(44, "This log requires that the trackable item be inside the container to retrieve it from there");
        messages.put(45, "This log requires a container and wasn't supplied one");
        // Codes 46 to 54 concern favorite points and favoriting a cache.
        messages.put(46, "You do not have any Favorite Points to add to this cache.");
        messages.put(47, "You have already rated this cache.");
        messages.put(48, "You haven't logged the cache yet.");
        messages.put(49, "Failed to favorite the cache");
        messages.put(50, "Failed to unfavorite the cache");
        messages.put(51, "You haven't favorited this cache yet.");
        messages.put(52, "Unable to retrieve User's available Favorite Points.");
        messages.put(53, "Unable to retrieve Users who favorited the specified Cache.");
        messages.put(54, "Failed to retrieve Favorited caches.");
        // Codes 55 to 93 mostly reject search filter settings. Many name the membership level a
        // filter needs, and 62 to 73 deal with bookmark lists.
        messages.put(55, "Stored Search not found. Please run the full search again.");
        messages.put(56, "A minimum of 1 and a maximum of {0} users are allowed for the NotHiddenByUser filter.");
        messages.put(57, "At least a Basic membership is required to use the NotHiddenByUser filter.");
        messages.put(58, "A Premium membership is required to add more than yourself to the NotHiddenByUser filter.");
        messages.put(59, "A minimum of 1 and a maximum of {0} users are allowed for the HiddenByUser filter.");
        messages.put(60, "At least a Basic membership is required to use the HiddenByUser filter.");
        messages.put(61, "A Premium membership is required to add more than yourself to the HiddenByUser filter.");
        messages.put(62, "BookmarkListIDs must have a valid value.");
        messages.put(63, "Account not valid to retrieve bookmarks.");
        messages.put(64, "Premium membership required to use BookmarksExclude Filter.");
        messages.put(65, "MinTrackables or MaxTrackables must have a value.");
        messages.put(66, "Premium membership required for the trackable count filter.");
        messages.put(67, "Failed to match inputted GUID to a valid Bookmark List for the calling user.");
        messages.put(68, "Failed to add CacheCode: {0} to indicated BookmarkList, as it already exists.");
        messages.put(69, "Failed to get data for CacheCode:{0}.");
        messages.put(70, "Failed to add CacheCode:{0} to the indicated BookmarkList.");
        messages.put(71, "Failed to add the CacheCodes to indicated BookmarkList.");
        messages.put(72, "You do not have permissions to access this Bookmark List.");
        messages.put(73, "Failed to retrieve the requested Bookmark List.");
        messages.put(74, "A maximum of {0} entries allowed for the IDFilter.");
        messages.put(75, "A maximum of {0} Geocache codes allowed for the CacheCodeFilter.");
        messages.put(76, "MinTerrain or MaxTerrain must have a value.");
        messages.put(77, "Premium membership required for the Terrain Filter.");
        messages.put(78, "MinDifficulty or MaxDifficulty must have a value.");
        messages.put(79, "Premium membership required for the Difficulty filter.");
        messages.put(80, "MinFavoritePoints or MaxFavoritePoints must have a value.");
        messages.put(81, "MinFavoritePoints cannot be greater than MaxFavoritePoints.");
        messages.put(82, "Both MinFavoritePoints and MaxFavoritePoints must have non-negative values.");
        messages.put(83, "MinFavoritePoints must have a non-negative value.");
        messages.put(84, "MaxFavoritePoints must have a non-negative value.");
        messages.put(85, "Premium membership required for the FavoritePoints filter.");
        messages.put(86, "GeocacheName must have a value.");
        messages.put(87, "Premium membership required to use GeocacheName Filter.");
        messages.put(88, "This filter not implemented.");
        messages.put(89, "You must include either CacheCodeFilter or PointRadiusFilter in your filter set.");
        messages.put(90, "You must supply a method to authorize against.");
        messages.put(91, "GeocacheTypeIds must have at least one Type value.");
        messages.put(92, "GeocacheContainerSizeIds must have at least one Size value.");
        messages.put(93, "Premium membership required for GeocacheContainerSize Filter.");
        // Codes 94 to 97 cover pocket query lookup and its zip file; in 96 and 97 the {0}
        // placeholder sits before a literal ".zip".
        messages.put(94, "The provided Pocket Query GUID was not found.");
        messages.put(95, "Unable to find the Pocket Query for the given Guid and account.");
        messages.put(96, "File does not exist: {0}.zip");
        messages.put(97, "Could not unzip file: {0}.zip");
        // Codes 98 to 109 are profile and souvenir retrieval errors. The text of 100 says basic
        // profile data still comes back, unlike the hard failures around it.
        messages.put(98, "Failed to find User's profile.");
        messages.put(99, "Unable to retrieve User's Profile.");
        messages.put(100, "No ProfileOptions included (or was incorrectly cased), you will only get basic profile data.");
        messages.put(101, "Unable to lookup the Public GUID and retrieve Souvenirs for the indicated user.");
        messages.put(102, "Unable to retrieve the requested User's Souvenirs.");
        messages.put(103, "Public Profile not found.");
        messages.put(104, "Unable to retrieve User's Public Profile.");
        messages.put(105, "Geocache Data not found.");
        messages.put(106, "Unable to retrieve User's Geocache Profile Data.");
        messages.put(107, "Trackable Data not found.");
        messages.put(108, "Unable to retrieve User's Trackable Profile Data.");
        messages.put(109, "Unable to retrieve User's Favorite Points Data.");
        // Codes 110 to 112 are waypoint delete and save failures.
        messages.put(110, "Failed to delete waypoint.");
        messages.put(111, "No waypoint matching that ID was found, or the waypoint wasn't owned by the calling user.");
        messages.put(112, "Failed to save waypoint.");
        // Codes 113 to 123 enforce paging sizes, per-call maximums and download limits.
        messages.put(113, "Maximum requests per page of {0} exceeded.");
        messages.put(114, "MaxPerPage must be greater than 0.");
        messages.put(115, "A maximum of {0} Trackable logs allowed.");
        messages.put(116, "Unable to retrieve the Trackable Logs.");
        messages.put(117, "A maximum of {0} Geocache logs allowed.");
        messages.put(118, "Cache download limit has been exceeded.");
        messages.put(119, "Unable to retrieve Cache images.");
        messages.put(120, "Must pass in at least one CacheCode to retrieve the status for.");
        messages.put(121, "Number of CacheCodes must be less than {0}.");
        messages.put(122, "Unable to retrieve Caches to check their status.");
        messages.put(123, "Unable to retrieve API Limits.");
        messages.put(124, "This cache hasn't been published yet. You are unable to retrieve logs from unpublished caches.");
        messages.put(125, "You have no note on this cache to delete.");
        messages.put(126, "TopLeft and BottomRight must be valid Latitude/Longitude pairs and have less than {0} meters between them.");
        messages.put(127, "Failed to retrieve all Status Messages.");
        messages.put(128, "Failed to retrieve the total Favorite Points for the cache.");
        messages.put(129, "A Tracking Number or Travel Bug Code must be submitted to use this method. ");
        messages.put(130, "An Account is required for this method.");
        // Codes 131 and 132 describe partial results: their text says only some of the requested
        // caches come back.
        messages.put(131, "Some caches request may not have been returned because either they were not found or they are Premium only caches.");
        messages.put(132, "You have exceeded a cache limit and will not receive all caches requested.");
        messages.put(133, "You must be holding the trackable to move it to your inventory.");
        messages.put(134, "The trackable must be marked as collectible in order to move to your collection.");
        messages.put(135, "You must be holding the trackable to move it to your collection.");
        messages.put(136, "You have already published a Challenge in the last 24 hours. ");
        messages.put(137, "Properly filled out device data is required to call this method.");
        messages.put(138, "null");
        messages.put(139, "The user was not found or could not be loaded.");
        messages.put(140, "The number of calls allowed for this Method has been exceeded");
        messages.put(141, "The AccessToken provided is not valid");
        // Codes 142 to 146 concern date ranges, the published-date filter, unpublished caches in
        // bookmark lists and live tiles.
        messages.put(142, "Range must contain a start date.");
        messages.put(143, "Range specified is longer than allowed. Range must be less than {0} days.");
        messages.put(144, "Premium membership required to use CachePublishedDate Filter.");
        messages.put(145, "One of the provided caches ( {0} ) hasn't been published yet. You are unable to add unpublished caches to a Bookmark list.");
        messages.put(146, "We were unable to find the stored Tile Geocache in Memcache. Please wait for the next Live Tile to try again.");
        // Codes from 20000 up belong to challenges and sit far above the 0 to 146 block.
        // SparseArray keeps that gap cheap, and any code in between has no text.
        messages.put(20000, "Incorrect answer provided to CheckRequirement.");
        messages.put(20001, "QRCode Challenge create failed due to being too close to another with the same QRCode string.");
        messages.put(20002, "Current location not close enough to challenge.");
    }

}
