/*
 * Operations that Background implements and hands out through its static getService.
 */
package com.valtelor;

public interface IBackgroundService
{
	void startBackground();

	void stopBackground();

	void cancelAlarm();

	void postAlarm(int value);
}
