package com.ralvavan.dp.kioskwidgets.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitConnectionListener;
import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.utils.TouchLocker;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TasksManagerProxy;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.DialogUtils.SimpleQuestionListener;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Class use to handle account manipulation <br/>
 * <br/>
 * 
 */
public class AccountController extends KioskController implements KioskKitConnectionListener, AccountActionListener
{
    /**
     * Every entry also holds this controller as its action listener; entries may be null, so the
     * notify loops below skip nulls. Copy-on-write lets a listener remove itself while being
     * notified.
     */
    protected CopyOnWriteArrayList<AccountControllerListener> _accountLayoutlistener = new CopyOnWriteArrayList<>();
    /**
     * Credentials kept between the lookup, the create prompt and the final link, because those
     * steps finish in separate callbacks.
     */
    protected String _email;
    protected String _password;
    protected boolean _checkMailFormat;
    /**
     * True from onPause to onResume.
     */
    protected boolean _paused;
    /**
     * True from a link, unlink or create request of this controller until its result or its cancel.
     */
    protected boolean _requestPending;

    public AccountController(Context context)
    {
        super(context);
    }

    /**
     * Intialize member
     * 
     * @param listener
     */
    public void initialize(AccountControllerListener listener, KioskDialogListener kioskDialogListener)
    {
        // A null listener is still added to the list; performAccountLinked and
        // performAccountUnlinked skip it.
        addAccountControllerListener(listener);
        setKioskDialogListener(kioskDialogListener);
        // Registering again in onResume does no harm only if the KioskKit controller ignores a
        // listener it already holds.
        _kkController.addKioskKitConnectionListener(this);
    }

    /**
     * Add a listener
     * 
     * @param listener
     */
    public void addAccountControllerListener(AccountControllerListener listener)
    {
        if (listener != null)
        {
            listener.addAccountActionListener(this);
        }
        // Stops the same listener being notified twice when initialize and
        // addAccountControllerListener are both called for it.
        if (!_accountLayoutlistener.contains(listener))
        {
            _accountLayoutlistener.add(listener);
        }
    }

    /**
     * Remove listener
     * 
     * @param listener
     */
    public void removeAccountControllerListener(AccountControllerListener listener)
    {
        if (listener != null)
        {
            // Detaching passes null because the listener API has only an add method.
            listener.addAccountActionListener(null);
        }
        _accountLayoutlistener.remove(listener);
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onStop()
    {
    }

    @Override
    public void onResume()
    {
        // Connection callbacks are taken between onResume and onPause, and past a pause until the
        // result of this controller's link, unlink or create request has released its touch lock.
        _paused = false;
        _kkController.addKioskKitConnectionListener(this);
    }

    @Override
    public void onPause()
    {
        _paused = true;
        if (!_requestPending)
        {
            _kkController.removeKioskKitConnectionListener(this);
        }
    }

    /**
     * Once a result has released the touch lock of a paused screen, its callbacks stop, after the
     * loop that is handing out that result.
     */
    protected void removeConnectionListenerIfPaused()
    {
        _requestPending = false;
        if (_paused)
        {
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (_paused)
                    {
                        _kkController.removeKioskKitConnectionListener(AccountController.this);
                    }
                }
            });
        }
    }

    /**
     * Link Device with an account based on a correct Email/password form
     * 
     * @param email
     * @param password
     */
    public void linkDeviceWithUser(String email, String password)
    {
        linkDeviceWithUser(email, password, false);
    }

    /**
     * Link Device with an account
     * 
     * @param email
     * @param password
     * @param checkMailFormat
     *            if true, the email will be check to match a correct email form
     */
    public void linkDeviceWithUser(String email, String password, boolean checkMailFormat)
    {
        // The touch lock is released in onAccountLinked, or in onAccountCreated when creation
        // fails.
        TouchLocker.getInstance().lock();
        _requestPending = true;

        _email = email;
        _password = password;
        _checkMailFormat = checkMailFormat;

        // Checks on the mail format are applied only by createUserAccount; a plain link ignores
        // _checkMailFormat.
        _kkController.linkDeviceWithUser(_email, _password);
    }

    /**
     * Link or create a account <br/>
     * If the account doesn't exists a prompt to create the account is displayed
     * 
     * @param email
     * @param password
     */
    public void linkOrCreateAccount(String email, String password, boolean checkMailFormat)
    {
        TouchLocker.getInstance().lock();
        _requestPending = true;

        _email = email;
        _password = password;
        _checkMailFormat = checkMailFormat;

        // The result comes back in onAccountFounded, which either links or prompts for creation;
        // the touch lock stays on throughout.
        _kkController.lookUpUserAccount(_email);
    }

    /**
     * Launch a prompt to confirm the unLink of the device
     */
    public void promptUnlink()
    {
        // The touch lock is not set here, but both cancel paths unlock it; unlinkDeviceWithUser
        // sets its own lock.
        performShowInfoDialog(android.R.drawable.ic_dialog_alert,
                        _context.getResources().getString(R.string.account),
                        _context.getResources().getString(R.string.do_you_want_to_unlink_this_device_from_this_account__),
                        new SimpleQuestionListener()
                        {
                            @Override
                            public void dialogResponse(boolean positive, Object data)
                            {
                                if (positive)
                                {
                                    unlinkDeviceWithUser();
                                }
                                else
                                {
                                    TouchLocker.getInstance().unlock();
                                    // A refusal is reported as an unlink result carrying
                                    // UserCancelNoError, so listeners can tell it apart from a
                                    // real failure.
                                    performAccountUnlinked(ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.UserCancelNoError));
                                }
                            }

                            @Override
                            public void dialogCancelled(Object data)
                            {
                                TouchLocker.getInstance().unlock();
                                performAccountUnlinked(ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.UserCancelNoError));
                            }
                        });
    }

    /**
     * Unlink the device
     */
    public void unlinkDeviceWithUser()
    {
        TouchLocker.getInstance().lock();
        _requestPending = true;

        // Cancel every known task
        TasksManagerProxy instance = TasksManagerProxy.getInstance(_context);
        // Each task is looked up by id and cancelled in the callback, with no interrupt (false),
        // before the unlink request goes out.
        Iterator tasks = instance.getTasks();
        while (tasks.hasNext())
        {
            Task task = (Task) tasks.next();
            instance.find(task.getId(), new TasksManagerProxy.SearchTaskRequestListener()
            {
                @Override
                public void onTaskRequestReturned(Task<?, ?, ?> task)
                {
                    // The lookup may return null when the task has already finished or been
                    // removed.
                    if (task != null)
                    {
                        task.cancel(false);
                    }
                }
            });
        }

        _kkController.unlinkDeviceWithUser();
    }

    /**
     * Create an account for the given email and password
     * 
     * @param email
     * @param password
     */
    public void createAccount(String email, String password)
    {
        // Both the email and password arguments are ignored; the create request uses the fields
        // stored by linkOrCreateAccount.
        performShowInfoDialog(android.R.drawable.ic_dialog_alert,
                        _context.getResources().getString(R.string.new_account),
                        _context.getResources()
                                        .getString(R.string.this_account_doest_not_exists__do_you_want_to_create_it_and_link_this_device__),
                        new SimpleQuestionListener()
                        {
                            public void dialogCancelled(Object data)
                            {
                                TouchLocker.getInstance().unlock();
                                _requestPending = false;

                                // Cancelling the dialog is reported like a failed link, with no
                                // login and UserCancelNoError, and it releases the lock taken by
                                // linkOrCreateAccount.
                                performAccountLinked(null,
                                                ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.UserCancelNoError));
                            }

                            public void dialogResponse(boolean positive, Object data)
                            {
                                if (positive)
                                {
                                    // On success onAccountCreated links right away, so the touch
                                    // lock stays on until onAccountLinked.
                                    _kkController.createUserAccount(_email, _password, _checkMailFormat);
                                }
                                else
                                {
                                    TouchLocker.getInstance().unlock();
                                    _requestPending = false;

                                    performAccountLinked(null,
                                                    ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.UserCancelNoError));
                                }
                            }
                        });
    }

    public void setUserDataPersistent(boolean isUserDataPersistent)
    {
        _kkController.setIsUserDataPersistent(isUserDataPersistent);
    }

    // ----------------------------------------------//
    // >>>>>>>>KIOSKKITCONNECTIONLISTENER>>>>>> //
    // ----------------------------------------------//

    @Override
    public void onAdvantageNumberTested(KioskKitController kioskKitController, ConnectionError error)
    {
        // Nothing to do here
    }

    @Override
    public void onAccountLinked(KioskKitController kioskKitController, String login, ConnectionError error)
    {
        // The login is passed on only when the link worked; on any error listeners get null.
        if (error.getType() == ConnectionErrorType.NoError)
        {
            performAccountLinked(login, error);
        }
        else
        {
            performAccountLinked(null, error);
        }
        // Unlocks after listeners are told, so input stays blocked while they run.
        TouchLocker.getInstance().unlock();
        removeConnectionListenerIfPaused();
    }

    @Override
    public void onAccountUnlinked(KioskKitController kioskKitController, ConnectionError error)
    {
        if (error.getType() == ConnectionErrorType.NoError)
        {
            performAccountUnlinked(error);

            // The stored credentials are cleared only when the unlink worked, so a failed unlink
            // leaves them in place.
            _password = null;
            _email = null;
            _checkMailFormat = false;
        }
        else
        {
            performAccountUnlinked(error);
        }
        TouchLocker.getInstance().unlock();
        removeConnectionListenerIfPaused();
    }

    @Override
    public void onAccountCreated(KioskKitController kioskKitController, ConnectionError error)
    {
        // A new account is linked at once with the stored credentials, and the lock is held until
        // onAccountLinked.
        if (error.getType() == ConnectionErrorType.NoError)
        {
            _kkController.linkDeviceWithUser(_email, _password);
        }
        else
        {
            TouchLocker.getInstance().unlock();
            performAccountLinked(null, error);
            removeConnectionListenerIfPaused();
        }
    }

    @Override
    public void onAccountFounded(KioskKitController kioskKitController, boolean founded)
    {
        if (founded)
        {
            // Touch is already locked by linkOrCreateAccount
            _kkController.linkDeviceWithUser(_email, _password);

        }
        else
        {
            // Shows the create prompt; the touch lock from linkOrCreateAccount is still held.
            createAccount(_email, _password);
        }
    }

    @Override
    public void onForgottenParswordRequestSent(KioskKitController kioskKitController, ConnectionError error)
    {
        // Nothing to do here
    }

    @Override
    public void onInformationsGot(KioskKitController kioskKitController, ConnectionError error,
                    Map<String, String> informations)
    {
        // Nothing to do here
    }

    // ----------------------------------------------//
    // ------------------ HELPERS -------------------//
    // ----------------------------------------------//

    /**
     * Return the name of the account
     * 
     * @return
     */
    public String getAccountName()
    {
        return _kkController.getLinkedLogin();
    }

    /**
     * Return the metadatas of the account
     * 
     * @return
     */
    public String getAccountMetadatas()
    {
        return _kkController.getAccountMetadatas();
    }

    // ----------------------------------------------//
    // ------------ ACCOUNT ACTION LISTENER ---------//
    // ----------------------------------------------//
    public void onLinkAccount(String email, String password, boolean checkMailFormat)
    {
        // The arguments are passed in the same order as they are received.
        linkDeviceWithUser(email, password, checkMailFormat);
    }

    public void onUnlinkAccount()
    {
        promptUnlink();
    }

    // ----------------------------------------------//
    // ------------------- UTILS --------------------//
    // ----------------------------------------------//

    /**
     * Call listener account linked
     * 
     * @param login
     */
    protected void performAccountLinked(String login, ConnectionError connectionError)
    {
        for (AccountControllerListener listener : _accountLayoutlistener)
        {
            if (listener != null)
            {
                listener.onAccountLinked(login, connectionError);
            }
        }
    }

    /**
     * Call listener account unlinked
     */
    protected void performAccountUnlinked(ConnectionError connectionError)
    {
        for (AccountControllerListener listener : _accountLayoutlistener)
        {
            if (listener != null)
            {
                listener.onAccountUnlinked(connectionError);
            }
        }
    }

    /**
     * Show info question dialog
     * 
     * @param message
     */
    protected void showInfoDialog(int icon, String title, String message, SimpleQuestionListener listener)
    {
        // Both dialog buttons read Yes and No, which match the positive flag in dialogResponse.
        DialogUtils.showSimpleQuestionDial(_context, icon, title, message,
                        _context.getString(R.string.yes), _context.getString(R.string.no), listener);
    }

    /**
     * Return if The account is linked or not
     * 
     * @return
     */
    public boolean isAccountLinked()
    {
        return _kkController.isLinked();
    }

    public boolean isTester()
    {
        return _kkController.isTester();
    }

    /**
     * Layout showing the account: it hands the user actions to the controller and shows the
     * results.
     */
    public interface AccountControllerListener
    {
        void addAccountActionListener(AccountActionListener listener);

        void onAccountLinked(String login, ConnectionError error);

        void onAccountUnlinked(ConnectionError error);
    }
}
