/*
 * Marker base with no members; BaseActivity gives it the NoDisplay style and AdHelper turns ads
 * off for it.
 */
package com.evrevia.activity.base;

public abstract class BaseNoDisplayActivity extends BaseLocationActivity {
}
