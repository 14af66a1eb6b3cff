/*
 * Polls one file path on its own thread and, each time the file shows a new last-modified time,
 * reads it whole into a one-way message tagged with the flow name and hands it to the dispatcher.
 * setAttribute must be called before startListener, which sets the state to LISTENING and starts
 * the thread. run keeps polling only while the state stays LISTENING, so stopListener or
 * lockListener end the loop at its next check. After each dispatch, afterRead applies the
 * configured strategy to the file, leaving it, deleting it or archiving it.
 */
package com.zalroren.esb.protocol.file;

import com.google.common.io.CharStreams;
import com.zalroren.common.system.ESBUtils;
import com.zalroren.common.system.FileUtils;
import com.zalroren.esb.env.Environment;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.message.inmsg.GloryMessageBuilder;
import com.zalroren.esb.protocol.Dispatcher;
import com.zalroren.esb.protocol.constants.FileProtocol;
import com.zalroren.esb.protocol.constants.ProtocolType;
import com.zalroren.esb.protocol.listener.Listener;
import com.zalroren.esb.util.enums.MessageExchangePattern;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

public class FileListener extends Thread implements Listener {
	// keep the file as it is after reading
	public static final int PROCESS_STRATEGY_SLEEP = 1;
	// read the data and delete the file
	public static final int PROCESS_STRATEGY_DELETE = 2;
	// read the data and archive the file into the filing path
	public static final int PROCESS_STRATEGY_FILING = 3;
	public static final int PROCESS_STRATEGY_TIMESTAMP_FILING = 4;

	private String _flowName;
	private long _detectInterval;
	private String _filePath;
	private int _strategy;
	private String _filingPath;
	/**
	 * Last-modified time of the most recent file read; it starts at -1 so that the first file
	 * found differs from it and is read.
	 */
	private long _timeStamp = -1;
	private String _id;
	/**
	 * The pattern is fixed at ONE_WAY; setMessageExchangePattern does not change it.
	 */
	private final MessageExchangePattern _messageExchangePattern = MessageExchangePattern.ONE_WAY;
	private Dispatcher _dispatcher;
	/**
	 * volatile so that state changes made by other threads through stopListener or lockListener
	 * are seen by the polling loop.
	 */
	private volatile ListenerState _listenerState = ListenerState.INITIALIZE;

	@Override
	public void setMessageExchangePattern(
			MessageExchangePattern messageExchangePattern) {
	}

	@Override
	public MessageExchangePattern getMessageExchangePattern() {
		return _messageExchangePattern;
	}

	@Override
	public void setDispatcher(Dispatcher dispatcher) {
		this._dispatcher = dispatcher;
	}

	public void setID(String id) {
		this._id = id;
	}

	public String getID() {
		return this._id;
	}

	/**
	 * Interval must be a Long and ProcessStrategy an Integer in the map; a missing or differently
	 * boxed value throws NullPointerException or ClassCastException when it is unboxed.
	 */
	public void setAttribute(Map<String, Object> attributes) {
		getProtocol();
		_flowName = (String) attributes.get("FlowName");
		_filePath = (String) attributes.get("FilePath");
		_detectInterval = (Long) attributes.get("Interval");
		_strategy = (Integer) attributes.get("ProcessStrategy");
		_filingPath = (String) attributes.get("FilingPath");
	}

	public void startListener() {
		_listenerState = ListenerState.LISTENING;
		this.start();
	}

	@Override
	public void run() {
		while (_listenerState == ListenerState.LISTENING) {
			File file = new File(_filePath);
			// Waits for the file to appear, checking every _detectInterval milliseconds, until the
			// listener is stopped or interrupted.
			while (!file.exists()) {
				if (_listenerState != ListenerState.LISTENING)
					return;
				try {
					sleep(_detectInterval);
				} catch (InterruptedException e) {
					return;
				}
			}
			// A file whose time equals the last one read is skipped. With the SLEEP strategy the
			// file stays in place, so it is read once and read again only after it is modified.
			if (_timeStamp == file.lastModified()) {
				;
			} else {
				_timeStamp = file.lastModified();
				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(new FileInputStream(file)));
					// The content is taken whole, line terminators included.
					String content = CharStreams.toString(reader);
					reader.close();
					FileProtocol protocol = this.getProtocol();
					MessageContext messageContext = GloryMessageBuilder
							.createMessage().protocolIs(protocol)
							.setPayload(content).build();
					messageContext.setProperty("FlowName", _flowName);
					// afterRead runs only when reading and dispatch finish without an IOException.
					// An IOException skips both but leaves _timeStamp already updated, so that
					// version of the file is not read again.
					_dispatcher.dispatchMessage(messageContext);
					afterRead();
				} catch (IOException e) {
					ESBUtils.recordException(e);
				}
			}
			// An interrupt during this pause is recorded and the loop goes on, unlike the wait for
			// the file above, which ends the thread.
			try {
				sleep(_detectInterval);
			} catch (InterruptedException e) {
				ESBUtils.recordException(e);
			}
		}
	}

	/**
	 * Strategy values other than 1 to 4 leave the file untouched, as SLEEP does; FILING and
	 * TIMESTAMP_FILING differ only in the boolean passed to archiveBackup.
	 */
	private void afterRead() {
		switch (_strategy) {
		case PROCESS_STRATEGY_SLEEP:
			break;
		case PROCESS_STRATEGY_DELETE:
			FileUtils.deleteFile(new File(_filePath));
			break;
		case PROCESS_STRATEGY_FILING:
			FileUtils.archiveBackup(_filePath, _filingPath, false);
			break;
		case PROCESS_STRATEGY_TIMESTAMP_FILING:
			FileUtils.archiveBackup(_filePath, _filingPath, true);
			break;
		default:
			break;
		}
	}

	public void stopListener() {
		_listenerState = ListenerState.INITIALIZE;
	}

	public void lockListener() {
		_listenerState = ListenerState.LOCK;
	}

	public ListenerState getListenerState() {
		return _listenerState;
	}

	public String getListenerKey() {
		return _flowName;
	}

	@Override
	public FileProtocol getProtocol() {
		return (FileProtocol) Environment.protocols().valueOf(
				ProtocolType.FILE.toString());
	}

	public String getFlowName() {
		return _flowName;
	}

	@Override
	public void setMessageContext(MessageContext messageContext) {
	}

}
