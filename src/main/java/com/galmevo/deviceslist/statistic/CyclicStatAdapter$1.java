package com.galmevo.deviceslist.statistic;

/**
 * Holds no members and is not referenced by the adapter.
 */
class CyclicStatAdapter$1 {
}
