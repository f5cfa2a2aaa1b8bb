package com.dordaren.picstitch;

/**
 * An action run later, e.g. by RewardListener when a rewarded video becomes playable or ends.
 */
public interface ICommand {
	void execute();
}
