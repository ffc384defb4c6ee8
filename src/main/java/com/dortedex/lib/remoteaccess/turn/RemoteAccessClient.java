/*
 * Connects to a device, identified by serial number, over a data channel. It tries three sources
 * in order: a channel already pooled in ConnectionPool, then TURN credentials cached for that
 * serial number, then credentials downloaded from the server. A signing blob is fetched first when
 * RemoteAccessManager has no SHA512WithRSAHelper. Results arrive on the IceConnectionListener
 * passed to connectToAsync, so that method must run before the streams or close are used. close
 * either pools, cleans or closes the current channel.
 */
package com.dortedex.lib.remoteaccess.turn;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.remoteaccess.accws.AccWsClient;
import com.dortedex.lib.remoteaccess.accws.AccWsErrorData;
import com.dortedex.lib.remoteaccess.accws.AccWsException;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;
import com.dortedex.lib.remoteaccess.accws.data.TurnCredentials;
import com.dortedex.lib.remoteaccess.accws.helpers.SiteResourcesUrlHelper;
import com.dortedex.lib.remoteaccess.accws.interfaces.GetBlobListener;
import com.dortedex.lib.remoteaccess.accws.interfaces.IceConnectionListener;
import com.dortedex.lib.remoteaccess.accws.interfaces.SiteResourcesUrlListener;
import com.dortedex.lib.remoteaccess.accws.interfaces.TurnCredentialsErrorListener;
import com.dortedex.lib.remoteaccess.accws.interfaces.TurnCredentialsListener;
import com.dortedex.lib.remoteaccess.async.CancelException;
import com.dortedex.lib.remoteaccess.async.ErrorListener;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.remoteaccess.proxy.PeerToPeerUnstableHelper;
import com.dortedex.lib.remoteaccess.turn.analytics.RemoteAccessAnalyticsManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.ice4j.StunException;
import org.json.JSONException;

public class RemoteAccessClient implements
		TurnCredentialsListener, ErrorListener,
		TurnCredentialsErrorListener, TaskCancellation.OnCancelListener {

	/**
	 * Static, so every client in the process shares these credentials, keyed by serial number. An
	 * entry is removed when a channel setup with it throws StunException.
	 */
	private static HashMap<String, TurnCredentials> turnCredentialsCache = new HashMap<>();
	private TaskCancellation cancellationToken;
	private IceConnectionListener iceConnectionListener;
	/**
	 * Set from the pool in connectToAsync or by setupDataChannel. getInputStream and
	 * getOutputStream dereference it, so they need a connected channel.
	 */
	private DataChannel dataChannel = null;
	/**
	 * Kept for the asynchronous callbacks, which use it to key the credentials cache, the pool and
	 * the credentials request.
	 */
	private String serialNumber;
	private SiteResourcesUrlHelper siteResourcesUrlHelper;

	public RemoteAccessClient(TaskCancellation cancellationToken) {
		this.cancellationToken = cancellationToken;
		// Registering makes onCancel run on cancellation; it only logs, and cancellation is acted
		// on where isCancelled or CancelException is checked.
		this.cancellationToken.addListener(this);
	}

	@Override
	public void onCancel() {
		AxisLog.v("onCancel()");
	}

	@Override
	public void onGetCredentialsDone(TurnCredentials result) {
		RemoteAccessAnalyticsManager.INSTANCE.getRemoteAccessAnalytics().logGetDeviceSignalChannel(true, SiteResourcesUrlHolder.getAccwsHost(), null);
		try {
			turnCredentialsCache.put(serialNumber, result);
			setupDataChannel(result);
		} catch (StunException e) {
			AxisLog.e("Unable to setup datachannel");
			turnCredentialsCache.remove(serialNumber);
			onError();
		} catch (CancelException e) {
			close(DataChannel.Status.DIRTY);
		}

	}

	@Override
	public void onError() {
		iceConnectionListener.onError();
	}

	@Override
	public void onGetCredentialsFailed(AccWsErrorData accWsErrorData) {
		RemoteAccessAnalyticsManager.INSTANCE.getRemoteAccessAnalytics().logGetDeviceSignalChannel(false, accWsErrorData.getHost(), accWsErrorData);
		AxisLog.d("Error Type: " + accWsErrorData.getErrorType()
				+ " code: " + accWsErrorData.getErrorCode()
				+ " host: " + accWsErrorData.getHost());
		iceConnectionListener.onError();
	}

	public void connectToAsync(String serialNumber, IceConnectionListener listener)
			throws StunException {
		this.serialNumber = serialNumber;
		this.iceConnectionListener = listener;
		dataChannel = ConnectionPool.getInstance().get(serialNumber);

		if (dataChannel != null) {
			// A pooled P2P channel to a device marked unstable is closed and discarded, so control
			// falls through to a fresh setup below.
			if (dataChannel.getConnectionType() == DataChannel.ConnectionType.P2P
					&& PeerToPeerUnstableHelper.isUnstable(serialNumber)) {
				// unstable state with P2Pconnection, don't reuse it.
				dataChannel.close();
				dataChannel = null;
			} else {
				AxisLog.d("Cache hit, using already established data channel." +
						dataChannel.getFormattedId());
				listener.onDataChannelConnected(dataChannel);
				return;
			}
		}

		TurnCredentials cachedTurnCredentials = turnCredentialsCache.get(serialNumber);
		// Cached credentials are only reused while isValid reports true; otherwise new ones are
		// downloaded.
		if (cachedTurnCredentials != null && cachedTurnCredentials.isValid()) {
			try {
				setupDataChannel(cachedTurnCredentials);
				AxisLog.v("Used cached turn credentials.");
				return;
			} catch (CancelException e) {
				close(DataChannel.Status.DIRTY);
			} catch (StunException e) {
				turnCredentialsCache.remove(serialNumber);
			}
		} else {
			AxisLog.d("The cached turn credentials are either too old or doesn't exists. Download new ones!");
		}

		// Without the signing helper the blob is fetched first; getBlobListener then requests the
		// credentials once the blob arrives.
		if (RemoteAccessManager.getSHA512WithRSAHelper() == null) {
			AxisLog.d("SHA512WithRSAHelper is null, fetching blob again.");
			fetchBlobAsync();
		} else {
			this.getTurnCredentialsAsync(serialNumber);
		}
	}

	public InputStream getInputStream() {
		return dataChannel.getDataInputStream();
	}

	public OutputStream getOutputStream() {
		return dataChannel.getDataOutputStream();
	}

	public void close(DataChannel.Status status) {
		if (dataChannel == null) {
            AxisLog.w("dataChannel==null");
			return;
		}

		AxisLog.v("RemoteAccessClient close"  + dataChannel.getFormattedId());

		// BROKEN closes the channel for good, DIRTY hands it to a CleanThread, and OK flushes it
		// and returns it to the pool for this serial number.
		switch (status) {
			case BROKEN:
				AxisLog.d("RemoteAccessClient close - Broken channel with id " +
						dataChannel.getId() + " Closing it. " + dataChannel.getFormattedId());
				dataChannel.close();
				break;
			case DIRTY:
				AxisLog.d("RemoteAccessClient close - Dirty channel with id " + dataChannel.getId()
						+ " Cleaning it. " + dataChannel.getFormattedId());
				// Cleaning runs on its own thread, so close returns without waiting for it.
				new CleanThread(dataChannel, this).start();
				break;
			case OK:
				try {
					// Flushing pushes out buffered output before the channel is reused. An
					// IOException is only printed and the channel is still pooled.
					dataChannel.getDataOutputStream().flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				AxisLog.v("RemoteAccessClient close - put channel with id " + dataChannel.getId()
						+ " back in pool. " + dataChannel.getFormattedId());
				ConnectionPool.getInstance().put(serialNumber, dataChannel, true);
				break;
		}
	}

	private void setupDataChannel(TurnCredentials credentials)
			throws StunException, CancelException {
		dataChannel = DataChannelFactory.setupDataChannel(credentials, cancellationToken,
				serialNumber);

		// The factory call may take a while, so cancellation is checked afterwards. A cancelled
		// request gets its channel cleaned and the listener is not told it connected.
		if (cancellationToken.isCancelled()) {
			close(DataChannel.Status.DIRTY);
			return;
		}
		iceConnectionListener.onDataChannelConnected(dataChannel);
	}

	private void getTurnCredentialsAsync(String serialNumber)
			throws StunException {
		try {
			AccWsClient helper = new AccWsClient(RemoteAccessManager.getOauthHeaderHelper());
			helper.getTurnCredentialsAsync(this, this, serialNumber, cancellationToken);
		} catch (JSONException | AccWsException e) {
			AxisLog.exception(e);
			onError();
			throw new StunException("Error when getting turn credentials!");
		}
	}

	/**
	 * Shared by both blob paths (ACC web service and external blob provider), so either one
	 * continues with the credentials request for the stored serial number.
	 */
	private GetBlobListener getBlobListener = new GetBlobListener() {
		@Override
		public void onGetBlobDone() {
			AxisLog.d("Blob fetched , continuing to get turn credentials.");

			try {
				getTurnCredentialsAsync(serialNumber);
			} catch (StunException e) {
				AxisLog.e("Failed to get turn credentials.");
				RemoteAccessClient.this.onError();
			}
		}
	};

	private void fetchBlobAsync() {
		if (RemoteAccessManager.getBlobProvider() != null) {
			fetchBlobViaBlobProviderAsync();
		} else {
			fetchAccBlobAsync();
		}
	}

	private void fetchAccBlobAsync() {
		SiteResourcesUrlListener siteResourcesUrlListener = new SiteResourcesUrlListener() {
			@Override
			public void onSiteResourcesUrlsDone() {
				AccWsClient helper = new AccWsClient(RemoteAccessManager.getOauthHeaderHelper());
				helper.getBlobAsync(getBlobListener, RemoteAccessClient.this, cancellationToken);
			}

			@Override
			public void onError() {
				// Each failure retries on the same helper while it still reports hosts left; only
				// when none remain is the listener told of the error.
				if (siteResourcesUrlHelper.getNbrOfHostsLeft() > 0) {
					siteResourcesUrlHelper.getSiteResourcesUrlAsync();
				} else {
					RemoteAccessClient.this.onError();
				}
			}
		};
		// Stored in a field because the retry in onError above reads it after this method returns.
		siteResourcesUrlHelper = new SiteResourcesUrlHelper(siteResourcesUrlListener,
				siteResourcesUrlListener, cancellationToken);
		siteResourcesUrlHelper.getSiteResourcesUrlAsync();
	}

	private void fetchBlobViaBlobProviderAsync() {
		RemoteAccessManager.getBlobProvider().fetchBlobAsync(getBlobListener, this);
	}
}
