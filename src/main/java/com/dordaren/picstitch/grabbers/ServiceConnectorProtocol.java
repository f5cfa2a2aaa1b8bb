/*
 * Contract for connecting to a remote photo service: connect, disconnect and connection checks
 * report through a complete callback carrying an object or an argument-less error callback, and
 * the host activity forwards its result and resume events.
 */
package com.dordaren.picstitch.grabbers;

import android.content.Intent;

public interface ServiceConnectorProtocol {
	
	public interface ConnectorCompleteCallback {
		void callback(Object object);
	};
	
	public interface ConnectorErrorCallback {
		void callback();
	};
	
	void connectWithConnectionIsCompleteBlock(ConnectorCompleteCallback completeCallback, ConnectorErrorCallback errorCallback);
	void disconnectWithDisconnectionIsCompleteBlock(ConnectorCompleteCallback completeCallback, ConnectorErrorCallback errorCallback);
	void isConnected(ConnectorCompleteCallback completeCallback, ConnectorErrorCallback errorCallback);
	void handleActivityResult(int requestCode, int resultCode, Intent data);
	
	void handleResume();
}
