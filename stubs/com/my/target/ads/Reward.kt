// Stand-in for the myTarget SDK's reward: that the user earned it is all it says here.
package com.my.target.ads

class Reward
