/*
 * Maps cache types between three forms: the stored letter code, the live API's numeric type id and
 * the GPX type name. It also carries per-type behavior for logging and map drawing. Each constant
 * fixes its id, name, found-it log type, icon and circle flag. Lookups scan values() and fall back
 * to OTHER. Which log types are offered and whether favorites apply depend on the found-it log
 * type or on the identity of a few constants.
 */
package com.evrevia.enums;

import com.evrevia.logtype.LogType;

import java.util.Arrays;
import java.util.List;

/**
 * The cache types. Each constant's name is the letter stored in the Caches.CacheType column;
 * the id is the live API's geocache type id (0 where the API has none), the name the one GPX
 * files use. The kinds the program names (LAB, OTHER, ...) stand for the type they are.
 */
public enum CacheType {

	/**
	 * G, O, Q and Y share id 0, so fromId(int) never returns G, Q or Y.
	 */
	A(9, "Project APE Cache", LogType.FOUND_IT, com.evrevia.R.drawable.cachetype_a, true),
	B(5, "Letterbox Hybrid", LogType.FOUND_IT, com.evrevia.R.drawable.cachetype_b, true),
	C(13, "Cache In Trash Out Event", LogType.ATTENDED, com.evrevia.R.drawable.cachetype_c, false),
	D(3774, "Groundspeak Lost and Found Celebration", LogType.ATTENDED, com.evrevia.R.drawable.cachetype_d, false),
	E(6, "Event Cache", LogType.ATTENDED, com.evrevia.R.drawable.cachetype_e, false),
	F(3653, "Lost and Found Event Cache", LogType.ATTENDED, com.evrevia.R.drawable.cachetype_f, false),
	G(0, "Benchmark", LogType.FOUND_IT, com.evrevia.R.drawable.cachetype_g, false),
	H(3773, "Groundspeak HQ", LogType.FOUND_IT, com.evrevia.R.drawable.cachetype_h, false),
	I(1858, "Wherigo Cache", LogType.FOUND_IT, com.evrevia.R.drawable.cachetype_i, true),
	J(7005, "Giga-Event Cache", LogType.ATTENDED, com.evrevia.R.drawable.cachetype_j, false),
	L(12, "Locationless (Reverse) Cache", LogType.FOUND_IT, com.evrevia.R.drawable.cachetype_l, false),
	M(3, "Multi-cache", LogType.FOUND_IT, com.evrevia.R.drawable.cachetype_m, true),
	O(0, "Other", LogType.FOUND_IT, com.evrevia.R.drawable.cachetype_o, false),
	P(4738, "Groundspeak Block Party", LogType.ATTENDED, com.evrevia.R.drawable.cachetype_p, false),
	Q(0, "Lab Cache", LogType.FOUND_IT, com.evrevia.R.drawable.cachetype_q, false),
	R(137, "Earthcache", LogType.FOUND_IT, com.evrevia.R.drawable.cachetype_r, false),
	T(2, "Traditional Cache", LogType.FOUND_IT, com.evrevia.R.drawable.cachetype_t, true),
	U(8, "Unknown Cache", LogType.FOUND_IT, com.evrevia.R.drawable.cachetype_u, true),
	V(4, "Virtual Cache", LogType.FOUND_IT, com.evrevia.R.drawable.cachetype_v, false),
	W(11, "Webcam Cache", LogType.WEBCAM_PHOTO_TAKEN, com.evrevia.R.drawable.cachetype_w, false),
	X(1304, "GPS Adventures Exhibit", LogType.FOUND_IT, com.evrevia.R.drawable.cachetype_x, false),
	Y(0, "Waymark", LogType.FOUND_IT, com.evrevia.R.drawable.cachetype_y, false),
	Z(453, "Mega-Event Cache", LogType.ATTENDED, com.evrevia.R.drawable.cachetype_z, false);

	/** Lab caches: answered in the app, see {@link #Q}. */
	public static final CacheType LAB = Q;

	/** Logged online only, through the log screen: benchmarks. */
	public static final CacheType ONLINE_LOG_ONLY = G;

	/** No log can be written for these: waymarks. */
	public static final CacheType NOT_LOGGABLE = Y;

	/** Any type the app doesn't know, and the column's default. */
	public static final CacheType OTHER = O;

	/** A live-map cache whose details aren't loaded yet; stored as the default type. */
	public static final CacheType PLACEHOLDER = O;

	/**
	 * Matched by fromId(int), which never matches an id of 0.
	 */
	private final int id;

	/**
	 * The GPX-style name that fromName compares against. It differs from the enum's name(), which
	 * is the single letter.
	 */
	private final String name;

	/** The log type a find of this type is written as. */
	public final LogType foundItType;

	/**
	 * The same drawable as markerIcon, since the constructor sets both from one argument.
	 */
	public final int cacheIcon;

	public final int markerIcon;

	/**
	 * True for A, B, I, M, T and U only.
	 */
	private final boolean circleAllowed;

	CacheType(int id, String name, LogType foundItType, int icon, boolean circleAllowed) {
		this.id = id;
		this.name = name;
		this.foundItType = foundItType;
		this.cacheIcon = icon;
		this.markerIcon = icon;
		this.circleAllowed = circleAllowed;
	}

	/** The live API's geocache type id, 0 where the API has none. */
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the same text as getName.
	 */
	public String getDisplayName() {
		return name;
	}

	/** Events are attended, not found. */
	private boolean isEvent() {
		// Derived from foundItType, so C, D, E, F, J, P and Z count as events.
		return foundItType == LogType.ATTENDED;
	}

	/** The log types anyone may write for a cache of this type, in the order offered. */
	public List<LogType> getLogTypes() {
		// Events offer WILL_ATTEND ahead of their attended type, and no didn't-find or maintenance
		// logs.
		if (isEvent()) {
			return Arrays.asList(LogType.WILL_ATTEND, foundItType, LogType.WRITE_NOTE, LogType.NEEDS_ARCHIVED);
		}
		// G leaves out the archive and maintenance requests. Every other non-event type gets five
		// log types, starting with its own found-it type; W, for example, starts with
		// WEBCAM_PHOTO_TAKEN.
		if (this == G) {
			return Arrays.asList(foundItType, LogType.DIDNT_FIND_IT, LogType.WRITE_NOTE);
		}
		return Arrays.asList(foundItType, LogType.DIDNT_FIND_IT, LogType.WRITE_NOTE,
				LogType.NEEDS_ARCHIVED, LogType.NEEDS_MAINTENANCE);
	}

	/** Only an event's owner may post an announcement. */
	public boolean allowsAnnouncement() {
		return isEvent();
	}

	/** Favorite points go to geocaches, not to benchmarks, waymarks or lab caches. */
	public boolean allowsFavorites() {
		return this != G && this != Y && this != Q;
	}

	/** Whether the map may draw the 161 m circle around a cache of this type. */
	public boolean isCircleAllowed() {
		return circleAllowed;
	}

	/** The type stored under this letter; {@link #OTHER} for null or an unknown letter. */
	public static CacheType fromString(String letter) {
		// Null skips the loop. The input is trimmed and compared ignoring case, so " t" gives T.
		if (letter != null) {
			for (CacheType type : values()) {
				if (type.name().equalsIgnoreCase(letter.trim())) {
					return type;
				}
			}
		}
		return OTHER;
	}

	/** The type stored under this letter in the Caches.CacheType column. */
	public static CacheType fromId(String letter) {
		return fromString(letter);
	}

	/** The type with this live API type id; {@link #OTHER} for an unknown id. */
	public static CacheType fromId(int id) {
		// Id 0 returns OTHER at once. G, O, Q and Y all use 0, and without this check the loop
		// would stop at G.
		if (id != 0) {
			for (CacheType type : values()) {
				if (type.id == id) {
					return type;
				}
			}
		}
		return OTHER;
	}

	/** The type named so in GPX files (e.g. "Traditional Cache"), or stored under this letter. */
	public static CacheType fromName(String name) {
		// GPX names are tried first, and otherwise the text is read as a letter. So "T" and
		// "Traditional Cache" both give T, and unmatched text gives OTHER.
		if (name != null) {
			String trimmed = name.trim();
			for (CacheType type : values()) {
				if (type.name.equalsIgnoreCase(trimmed)) {
					return type;
				}
			}
		}
		return fromString(name);
	}
}
