/*
 * One family member's id, role, description, and join and last-use times.
 */
package com.ixnezo.clib;

/**
 * A member of a family.
 */
public class CLibLinkageCommunityMember {
	public String desc;
	public int join_time;
	public int lastuse_time;
	public byte role_id;
	public int user_id;
}
