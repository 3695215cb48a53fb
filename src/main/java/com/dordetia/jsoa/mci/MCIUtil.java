/*
 * Keeps one Asterisk manager connection for the whole process and sends actions over it.
 * getConnection builds the connection lazily from host, port, user and password in the
 * SharedPreferences given to the first getInstance call, logs in, and rebuilds it whenever it is
 * not CONNECTED. The execCommand overloads take that connection with events mask "on" and send one
 * action or a list in order. They default to a 60000 ms timeout and rethrow any failure as
 * RuntimeException.
 */
package com.dordetia.jsoa.mci;

import android.content.SharedPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.asteriskjava.manager.AuthenticationFailedException;
import org.asteriskjava.manager.ManagerConnection;
import org.asteriskjava.manager.ManagerConnectionFactory;
import org.asteriskjava.manager.ManagerConnectionState;
import org.asteriskjava.manager.TimeoutException;
import org.asteriskjava.manager.action.ManagerAction;
import org.asteriskjava.manager.response.ManagerResponse;

/**
 * <pre>
 * 描述：MCI执行者。具体执行MCI操作者的工具，静态调用 getInstance()
 * </pre>
 */
public final class MCIUtil {
    /**
     * Read and replaced only inside getConnection, which is synchronized on the single instance,
     * so two threads cannot both rebuild it.
     */
    private static ManagerConnection globalConnection;

    private SharedPreferences sp = null;
    private static volatile MCIUtil instance = null;
    private MCIUtil(SharedPreferences sp) {
        this.sp = sp;
    }
    /**
     * 单例模式
     */
    public static MCIUtil getInstance(SharedPreferences sp) {
        // Double-checked locking on the volatile field; once the instance exists, later calls
        // return it and ignore their sp argument, so the first caller's preferences decide every
        // later connection.
        if (instance == null) {
            synchronized (MCIUtil.class) {
                if (instance == null) {
                    instance = new MCIUtil(sp);
                }
            }
        }
        return instance;
    }

    /**
     * 执行指令
     *
     * @param managerActionImpl
     *            指令集
     *
     * @return ManagerResponse
     */
    public ManagerResponse execCommand(ManagerAction managerActionImpl) {
        // 60000 ms gives each action a one-minute timeout.
        return execCommand(managerActionImpl, 60000);
    }

    public List<ManagerResponse> execCommand(
            List<ManagerAction> managerActionImplList) {
        return execCommand(managerActionImplList, 60000);
    }

    /**
     * 执行指令
     *
     * @param managerActionImpl
     *            指令集
     * @param millisecond
     *            指令超时时间
     * @return ManagerResponse
     */
    public ManagerResponse execCommand(ManagerAction managerActionImpl,
                                       long millisecond) {
        ManagerResponse response = null;
        ManagerConnection connection = getConnection("on");
        try {
            // sendAction blocks until the response arrives or the timeout passes; any failure,
            // checked or not, reaches the caller wrapped in a RuntimeException.
            response = connection.sendAction(managerActionImpl, millisecond);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return response;
    }

    /**
     * 执行指令
     *
     * @param managerActionImplList
     *            指令集
     * @param millisecond
     *            指令超时时间
     *
     * @return ManagerResponse
     */
    public List<ManagerResponse> execCommand(
            List<ManagerAction> managerActionImplList, long millisecond) {
        List<ManagerResponse> result = new ArrayList<ManagerResponse>(
                managerActionImplList.size());
        ManagerConnection connection = getConnection("on");
        try {
            // Actions are sent one after another on the same connection and responses keep the
            // input order; the first failure ends the loop, and the responses gathered so far are
            // lost with the thrown exception.
            for (ManagerAction managerActionImpl : managerActionImplList) {
                ManagerResponse response = connection.sendAction(
                        managerActionImpl, millisecond);
                result.add(response);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    /**
     * 得到连接器
     *
     * @param eventsmask
     *            事件值
     * @return ManagerConnection
     */
    synchronized public ManagerConnection getConnection(String eventsmask) {
        // A new connection is made when none exists yet or the current one is in any state other
        // than CONNECTED; the old one is logged off first.
        if (globalConnection == null
                || globalConnection.getState() != ManagerConnectionState.CONNECTED) {
            if (globalConnection != null) {
                try {
                    globalConnection.logoff();
                } catch (IllegalStateException e) {
                    // Already disconnected, nothing left to release.
                }
            }
            // Settings are read again on each rebuild, so changed server preferences take effect
            // at the next reconnect.
            globalConnection = getManagerConnectionFactory()
                    .createManagerConnection();
            try {
                // If login throws, globalConnection still holds the unconnected object, so the
                // next call sees a non-CONNECTED state and builds a fresh one.
                globalConnection.login(eventsmask);
            } catch (TimeoutException e) {
                throw new RuntimeException("Connect server timeout.", e);
            } catch (AuthenticationFailedException e) {
                throw new RuntimeException(
                        "Username and password are incorrect, please reconfiguration config.properties.",
                        e);
            } catch (IllegalStateException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return globalConnection;
    }

    /**
     * 产生连接工厂
     *
     * @return ManagerConnectionFactory
     */
    private ManagerConnectionFactory getManagerConnectionFactory() {
        // Missing keys fall back to the defaults shown; a non-numeric "mci.port" makes parseInt
        // throw NumberFormatException out of getConnection uncaught.
        String host = sp.getString("server", "");
        int port = Integer.parseInt(sp.getString("mci.port", "5038"));
        String usr = sp.getString("mci.username", "");
        String pwd = sp.getString("mci.password", "");
        return new ManagerConnectionFactory(host, port, usr, pwd);
    }


}
