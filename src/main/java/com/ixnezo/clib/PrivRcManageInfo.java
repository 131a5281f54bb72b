/*
 * Package-private container tying together pair, key-learn and match state objects.
 */
package com.ixnezo.clib;

public class PrivRcManageInfo {
	PairRcInfo pair_rc;
	RcKeyLearnStat learn_info;
	RcMatchStat match_stat;
}
