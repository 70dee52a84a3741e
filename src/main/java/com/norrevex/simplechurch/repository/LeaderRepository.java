package com.norrevex.simplechurch.repository;

import com.norrevex.simplechurch.db.Leader;

import java.util.List;

/**
 * Leader storage. Methods run synchronously on the caller's thread.
 */
public interface LeaderRepository {

    void resyncLeaders(List<Leader> leaders);
}
