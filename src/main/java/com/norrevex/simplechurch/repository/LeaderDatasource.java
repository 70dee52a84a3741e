package com.norrevex.simplechurch.repository;

import com.norrevex.simplechurch.db.Leader;
import com.norrevex.simplechurch.db.LeaderDao;

import java.util.List;

import javax.inject.Inject;

/**
 * Repository backed by LeaderDao. Every method passes its arguments straight through.
 */
public class LeaderDatasource implements LeaderRepository {

    private LeaderDao leaderDao;

    @Inject
    public LeaderDatasource(LeaderDao leaderDao) {
        this.leaderDao = leaderDao;
    }

    @Override
    public void resyncLeaders(List<Leader> leaders) {
        leaderDao.resyncLeaders(leaders);
    }
}
