// Stand-in for an AppLovin MAX reward (com.applovin.mediation.MaxReward), handed to onUserRewarded.
package com.applovin.mediation;

public class MaxReward {
}
