/*
 * Base for the handlers of SIP methods: each public entry point passes the event down a chain of
 * overridable methods. The default returns false, and the default name is null. On a timeout, the
 * default chain ends in handleError, which reports NETWORK_EXCEPTION to the controller unless the
 * session is in local mode. On a 401 or 407 challenge, resendWithAuthorization clones the
 * challenged request, gives it a fresh CSeq and a digest Authorization header built from the
 * session profile, and sends it on a new client transaction. The cnonce of the last digest is kept
 * in a field for getClientNonce.
 */
package com.dordetia.jsoa.sip.core;

import java.security.SecureRandom;

import javax.sip.InvalidArgumentException;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.TimeoutEvent;
import javax.sip.address.SipURI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.ProxyAuthenticateHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * Base class for per-method handlers. The default handleRequest and handleResponse return false
 * until a subclass overrides them. All handlers lock on the processor instance.
 * SipSession calls getMethodName, processRequest, processResponse and processTimeout; each of
 * these passes on to the other names a subclass may override (see the chains below).
 */
public abstract class MessageProcessor {
	
	//目的是子类实现: getMethodName -> getName -> getMethod -> getTypeName
    public String getMethodName() {
        return getName();
    }

    public String getName() {
        return getMethod();
    }

    public String getMethod() {
        return getTypeName();
    }

    /**
     * The end of the name chain; unless a subclass overrides one of the four methods,
     * getMethodName returns null.
     */
    public String getTypeName() {
        return null;
    }

    protected final SipSession sessionManager;

    protected final SipSessionController stateListener;

    /** The same session and controller under the names the subclasses use. */
    protected final SipSession sipSession;
    protected final SipSession mSession;
    protected final SipSessionController sipSessionService;
    protected final SipSessionController mCallRegistry;
    protected final SipSessionController CallRegistry;

    /**
     * Every session field holds the smanager reference, and every controller field holds
     * stateListener, so any of the names reaches the same objects.
     */
    public MessageProcessor(SipSession smanager, SipSessionController stateListener) {
        this.sessionManager = smanager;
        this.stateListener = stateListener;
        this.sipSession = smanager;
        this.mSession = smanager;
        this.sipSessionService = stateListener;
        this.mCallRegistry = stateListener;
        this.CallRegistry = stateListener;
    }

    /** Request chain: processRequest -> handleRequest -> process -> processInvite **/
    public boolean processRequest(RequestEvent evt) {
        return handleRequest(evt);
    }
    
    /** @return 在以下子类中实现 **/
    public synchronized boolean handleRequest(RequestEvent evt) {
        return process(evt);
    }

    public boolean process(RequestEvent evt) {
        return processInvite(evt);
    }

    /**
     * The default end of the request chain: the request is reported as not handled.
     */
    public boolean processInvite(RequestEvent evt) {
        return false;
    }

    /** Response chain: processResponse -> handleResponse **/
    public boolean processResponse(ResponseEvent evt) {
        return handleResponse(evt);
    }
    
    /** @return 在以下子类中实现 **/
    public synchronized boolean handleResponse(ResponseEvent evt) {
        // Reports every response as not handled unless a subclass overrides it.
        return false;
    }

    /** Timeout chain: processTimeout -> handleTimeout -> processTransactionTerminated -> handleError **/
    public boolean processTimeout(TimeoutEvent evt) {
        return handleTimeout(evt);
    }

    public boolean handleTimeout(TimeoutEvent evt) {
        return processTransactionTerminated(evt);
    }

    public boolean processTransactionTerminated(TimeoutEvent evt) {
        return handleError(evt);
    }

	/**
	 * Returns false in both modes; only the state report to the controller depends on local mode.
	 */
	public synchronized boolean handleError(TimeoutEvent evt) {
		DordetiaLog.d("message", State.NETWORK_EXCEPTION.getCode());//网络异常，检查网络
		if (!sessionManager.getLocalMode()) {
			stateListener.setState(State.NETWORK_EXCEPTION);
		}
		return false;
	}

	/**
	 * Filled only after a digest is computed with a realm present; it stays null until then.
	 */
	private String clientNonce;

    /** Same as resendWithAuthorization. **/
    public synchronized boolean handleAuthChallenge(SipSession sm, ResponseEvent evt) {
        return resendWithAuthorization(sm, evt);
    }

    public synchronized boolean resendWithAuthorization(SipSession sm, ResponseEvent evt) {
        // The challenged request is taken from the client transaction of the 401 or 407 response.
        Request request = evt.getClientTransaction().getRequest();
        if (request == null) {
            DordetiaLog.w("MethodProcessor", "The request has not been retrieved. Ignore it!");
            return false;
        }

        // A clone is sent, so the request held by the old transaction stays unchanged.
        Request newRequest = (Request) request.clone();
        CSeqHeader cseq = (CSeqHeader) newRequest.getHeader("CSeq");
        try {
            // A new sequence number from SipUtil, so the retry is not taken as a repeat of the
            // challenged request.
            cseq.setSeqNumber(SipUtil.getSeq());  //cseq is increased
        } catch (InvalidArgumentException e1) {
            e1.printStackTrace();
            return false;
        }
		// A null header here means the challenge had no realm or the build threw; the retry is
		// then dropped.
		AuthorizationHeader authorization = buildAuthorization(sm, evt.getResponse());
		if (authorization == null) {
			DordetiaLog.w("MethodProcessor",
					"Authorization header is null, the request is not resent.");
			return false;
		} else {
			newRequest.setHeader(authorization);
			newRequest.removeHeader("Via");  //Remove the old topmost Via Header
			SipURI newUri = (SipURI) newRequest.getRequestURI();
			SipURI orgUri = (SipURI) request.getRequestURI();
			DordetiaLog.v("MethodProcessor", "clonedRquest port:" + newUri.getPort());
			DordetiaLog.v("MethodProcessor", "origin Rquest port:" + orgUri.getPort());

			// -1 means the original request URI had no port. The clone then gets the standard SIP
			// port 5060, so sip:host turns into sip:host:5060. An explicit port is kept.
			if (orgUri.getPort() == -1) {
				newUri.setPort(5060);  //Reset
			}
			try {
				DordetiaLog.d("MethodProcessor",
						"clonedRequest:" + newRequest);
				// Returns true once the send is handed to the provider without an exception; any
				// failure in creating the transaction or sending it falls through to false.
				sm.getSipProvider().getNewClientTransaction(newRequest).sendRequest();
				return true;//发送请求成功
				
			} catch (Exception e) {
				DordetiaLog.w("MethodProcessor",
						"Sent authorization request failed.");
				e.printStackTrace();
			}
			return false;//发送请求不成功
		}
	}

    private synchronized AuthorizationHeader buildAuthorization(SipSession sipManager, Response response) {
        AuthorizationHeader authorization = null;
        SipProfile me = sipManager.getProfile();
        try {
            // When both headers are present, the WWW-Authenticate one is used.
            WWWAuthenticateHeader wah = (WWWAuthenticateHeader) response.getHeader("WWW-Authenticate");  //401
            ProxyAuthenticateHeader pah = (ProxyAuthenticateHeader) response.getHeader("Proxy-Authenticate");  //407

            CSeqHeader cseqHdr = (CSeqHeader) response.getHeader("CSeq");
            // The digest uri is built from the profile domain and port, for example
            // sip:<domain>:<port>, and not from the request URI.
            String uri = "sip:" + me.getSipDomain() + ":" + me.getPort();

            //Get realm and nonce from 401/407 response
            String method = cseqHdr.getMethod();
            String realm = null;
            String nonce = null;
            // This local takes the cnonce from the challenge, or one made here when the challenge
            // asks for qop, and is passed to the digest calculation. The field is filled below
            // from the calculator.
            String clientNonce = null;
            String qop = null;
            String opaque = null;
            if (wah != null) {
                nonce = wah.getNonce();
                realm = wah.getRealm();
                clientNonce = wah.getParameter("cnonce");
                qop = wah.getParameter("qop");
                opaque = wah.getOpaque();
            } else  if (pah != null) {
                nonce = pah.getNonce();
                realm = pah.getRealm();
                clientNonce = pah.getParameter("cnonce");
                qop = pah.getParameter("qop");
                opaque = pah.getOpaque();
			}
            // A qop challenge needs a cnonce. If the challenge does not carry one, a random 64-bit
            // value in hex is made here.
            if (qop != null && clientNonce == null) {
                clientNonce = Long.toHexString(new SecureRandom().nextLong());
            }
            // With neither challenge header, realm stays null, so the method returns null.
            if (realm == null) {
                DordetiaLog.w("MethodProcessor", "The realm is not part of the " + response.getStatusCode() + " response!");
            } else {
                DigestCalculator digest = new DigestCalculator();
                if (wah != null) {
                    authorization = SipUtil.HEADER_FACTORY.createAuthorizationHeader(wah.getScheme());
                    authorization.setParameter("algorithm", wah.getAlgorithm());
                    digest.calculate(realm, me.getUserName(), uri, nonce, me.getPassword(), method, clientNonce, wah.getAlgorithm());
                } else if (pah != null) {
                    authorization = SipUtil.HEADER_FACTORY.createProxyAuthorizationHeader(pah.getScheme());
                    authorization.setParameter("algorithm", pah.getAlgorithm());
                    digest.calculate(realm, me.getUserName(), uri, nonce, me.getPassword(), method, clientNonce, pah.getAlgorithm());
                }
                final String response1 = digest.getResponse();

                authorization.setParameter("username", me.getUserName());
                authorization.setParameter("realm", realm);
                authorization.setParameter("uri", uri);
                // A challenge with no opaque still produces an opaque parameter, set to the empty
                // string.
                authorization.setParameter("opaque", opaque != null ? opaque : "");
                authorization.setParameter("nonce", nonce);
                authorization.setParameter("response", response1);
                // The cnonce the calculator used is kept for the qop parameters below and for
                // getClientNonce.
                this.clientNonce = digest.getClientNonce();
                // A qop challenge is answered with qop=auth, the nonce count and the cnonce that
                // the digest used.
                if (qop != null) {
                    authorization.setParameter("qop", DigestCalculator.QOP);
                    authorization.setParameter("nc", DigestCalculator.NONCE_COUNT);
                    authorization.setParameter("cnonce", this.clientNonce);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            authorization = null;
        }
        return authorization;
    }
    
    /** @return 最近一次摘要计算使用的 cnonce **/
    public String getClientNonce() {
		return clientNonce;
	}
}
