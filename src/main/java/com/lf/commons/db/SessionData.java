package com.lf.commons.db;

/**
 * Implementations supply the identity of the user bound to the current session.
 */
public interface SessionData {
	/** returns the current user as known by the system */
    public String getSessionUserName();
    
    /** returns the display name of the current user */
    public String getSessionUserDisplayName();
}
