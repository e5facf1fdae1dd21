package oracle.opatch.opatchfafmw;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import oracle.opatch.OPatchEnv;
import oracle.opatch.opatchfafmw.rb.RB;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchsdk.OPatchFAStep;

import weblogic.management.runtime.ServerLifeCycleRuntimeMBean;
import weblogic.management.runtime.ServerLifeCycleTaskRuntimeMBean;

/**
 * This class performs following operations:<br>
 * start/stop of servers
 * It also updates operation result object.
 *
 */
final class ServerLifeCycle implements Operation {

	/**
	 * Set once in the constructor; every branch below, and both state checks, read it to pick
	 * between the start path and the stop path.
	 */
	private final boolean start;
	/**
	 * Seconds to sleep after the polling loop, so that server state can settle before it is read
	 * back.
	 */
	private static final int TASK_COMPLETION_AFTER_TIME_OUT = 20;
	private FMWContext c;

	/**
	 * @param start If true, Life Cycle method used will be start()
	 * otherwise forceShutdown().
	 */
	ServerLifeCycle( final boolean start ) {
		this.start = start;
	}

	/**
	 * Processes the admin server separately from managed servers. On start it goes first, through
	 * node manager; on stop it goes last, after the managed servers.
	 */
	public void run( final FMWContext c )
	{
		this.c = c;
		OPatchStepAdapter executionStep = null;
		boolean report = OPatchEnv.isReport();
		// This set is changed in place below (entries removed), so callers that hold the same set
		// see those removals.
		final Set< String > servers = c.getTargets().getTargets();
		if( servers.isEmpty()) {
			return;
		}
		final Domain d = c.getDomain();
		final int timeout = c.getTimeout();
		final String adminServer   = d.getAdminServerName();
		// Cleared later if the admin server turns out to be already in the target state, in an
		// unsuitable state, or not associated with the current home; that skips the final admin
		// stop.
		boolean operationOnAdminServer = servers.contains( adminServer );

		/*
		 * Before starting the admin server, node manager configuration has to be checked
		 */
		if( start == true && operationOnAdminServer && !report ) {
			final NodeManagerClient nmc = d.getNMClient();
			executionStep = new OPatchStepAdapter(OPatchFAStep.CHECK_NODE_MANAGER_CONFIGURATION);
			executionStep.setStepDescription("Check the configuration of Node Manager" );
			c.getContextBuilder().addExecutionStep(executionStep);
			// A null client is recorded as a failed step here. Execution continues, and the start
			// below is then recorded as failed without calling the client.
			if( nmc == null ) {
				executionStep.setSuccess(false);
				executionStep.setErrorMessage(Logger.getString( RB.Entry.NODE_MANAGER_NOT_CONFIGURED_AS));
				Logger.error( RB.Entry.NODE_MANAGER_NOT_CONFIGURED_AS );
			}
			if( Logger.debug ) {
				Logger.debug( "Starting Admin Server ..." );
			}
			/*
			 * Start the admin server via node manager.
			 */
			executionStep = new OPatchStepAdapter(OPatchFAStep.START_ADMIN_SERVER);
			executionStep.setStepDescription("Start Admin Server" );
			// report is always false inside this block, so the call is made whenever there is a
			// client. The captured exception is moved onto the step and then cleared on the client.
			if( !report && ( nmc == null || !nmc.start( timeout ))) {
				if(nmc != null && nmc.excep != null)
				{
					executionStep.setExceptionObject(new RuntimeException(nmc.excep));
					nmc.excep = null;
				}
				executionStep.setSuccess(false);
				executionStep.setErrorMessage(Logger.getString( RB.Entry.ERROR_IN_NM_START ));
				Logger.error( RB.Entry.ERROR_IN_NM_START );
			} else if (report) {
				executionStep.setStepDescription("[Skip] Start Admin Server" );
			}
			c.getContextBuilder().addExecutionStep(executionStep);
			try
			{
				executionStep = new OPatchStepAdapter(OPatchFAStep.GET_JMX_CONNECTION_AFTER_ADMIN_SERVER_START);
				if (! report)
				{
					executionStep.setStepDescription("Check JMX Connection after re-start" );
					// Makes a new JMX connection to the admin server that was just started; the
					// d.connected() check below depends on it.
					d.setupJMXConnection();
				} else
				{
					executionStep.setStepDescription("[Skip] Check JMX Connection after re-start" );
				}
				c.getContextBuilder().addExecutionStep(executionStep);
			}
			catch(FMWException e)
			{
				executionStep.setSuccess(false);
				executionStep.setErrorMessage(Logger.getString(RB.Entry.ERROR_IN_GETTING_CONNECTION_AFTER_RESTART));
				c.getContextBuilder().addExecutionStep(executionStep);
				Logger.error( RB.Entry.ERROR_IN_GETTING_CONNECTION_AFTER_RESTART );
			}
		}

		executionStep = new OPatchStepAdapter(OPatchFAStep.CHECK_SERVER_UP);
		executionStep.setStepDescription("Check Admin Server up" );
		c.getContextBuilder().addExecutionStep(executionStep);

        // In report mode with an admin start pending, the server cannot be up yet. The admin
        // server is dropped, and the method returns without checking managed servers.
        if( !d.connected() ) {
			//If admin server is also to be started and if it is asked to report, report this error and return
			if(start == true && operationOnAdminServer && report) {
				//Remove admin server out of list -
				servers.remove(adminServer);
				// Now continue to report other managed servers
				executionStep.setStepDescription("[Skip] Check Admin Server up and Report following server(s)" + servers.toString() + " operation" );
				return;
			}
			else
			{
				executionStep.setSuccess(false);
				executionStep.setErrorMessage(Logger.getString(RB.Entry.NOT_CONNECTED_TO_AS));
				Logger.error( RB.Entry.NOT_CONNECTED_TO_AS);
			}
        }

        /*
         * Sort the servers into: already in the target state (eList), in an unsuitable
         * state (aList), not associated with the current Oracle home (hList), and
         * those to operate on (lMap).
         */
        Map< String, ServerLifeCycleRuntimeMBean > lMap = null;
        List< String > aList = null;
        List< String > aNames = null;
        List< String > eList = null;
        List< String > hList = null;
        for( final String server : servers ) {
        	// On start, the admin server was already handled through node manager above, so the
        	// loop skips it.
        	if(start == true && adminServer.equals( server )) {
        		continue;
        	}
        	final ServerLifeCycleRuntimeMBean lcr = d.getServerLifeCycleRuntimeMBean( server );

        	//Before trying to perform start/stop verify preconditions to start/stop
        	if(start)
        	{
				executionStep = new OPatchStepAdapter(OPatchFAStep.CHECK_SERVER_DOWN);
				executionStep.setStepDescription("Check if the server \"" + server +"\" is down." );
        	}
        	else
        	{
				executionStep = new OPatchStepAdapter(OPatchFAStep.CHECK_SERVER_UP);
				executionStep.setStepDescription("Check if the server \"" + server +"\" is up." );
        	}
			c.getContextBuilder().addExecutionStep(executionStep);
    		// A server that is already in the target state needs no action. It is recorded as a
    		// failed check and skipped.
    		if(checkStateAfterOperation(lcr.getState()) )
        	{
    			if(eList == null)
    				eList =  new ArrayList< String >( 3 );
    			if(start)
    			{
    				executionStep.setSuccess(false);
    				executionStep.setErrorMessage("The server \"" + server +"\" is already up & running.");
    			}
    			else
    			{
    				executionStep.setSuccess(false);
    				executionStep.setErrorMessage("The server \"" + server +"\" is already down. Nothing to perform.");
    			}
    			eList.add( server );
    			continue;
        	}

        	executionStep = new OPatchStepAdapter(OPatchFAStep.CHECK_IF_PROPER_STATE_FOR_SERVER);
			executionStep.setStepDescription("Check if the server \"" + server +"\" is in proper state for further operation." );
			c.getContextBuilder().addExecutionStep(executionStep);
        	if( !checkStateBeforeOperation( lcr.getState())) {
        		if( aList == null ) {
        			aList = new ArrayList< String >( 3 );
        			aNames = new ArrayList< String >( 3 );
        		}
        		executionStep.setSuccess(false);
        		executionStep.setErrorMessage("The server \"" + server + "\" is in not-desired state \"" + lcr.getState() +"\"");
				aList.add( server + " (" + lcr.getState() + ")" );
				aNames.add( server );
				continue;
			}
			// On stop, unless any server may be stopped, only servers associated with this Oracle
			// home GUID are touched.
			if( !start && !c.stopAnyServer() && !d.isAssociatedWithCurrentOH( c.getHomeGUID(), server )) {
				if( hList == null ) {
					hList = new ArrayList< String >( 3 );
				}
				hList.add( server );
				continue;
			}

			// On stop, a suitable admin server is kept out of the parallel batch and stopped after
			// it, at the end.
			if(adminServer.equals( server )) {
				/*
				 * If admin server is in proper state, do not add it to map.
				 */
				continue;
			}
			if( lMap == null ) {
				lMap = new HashMap< String, ServerLifeCycleRuntimeMBean >( 5 );
			}
			lMap.put( server, lcr );
		}

        if( aList != null ) {
	    	// When only one server was requested, a skipped server is an error; with more than
	    	// one, it is only a warning.
	    	if( servers == null || servers.size() == 1 ) {
	    		Logger.error( RB.Entry.LIFE_CYCLE_OPERATION_NOT_SUPPORTED, aList.toString());
	    	} else {
	    		Logger.warn(  RB.Entry.LIFE_CYCLE_OPERATION_NOT_SUPPORTED, aList.toString());
	    	}
	    	// Only the stop path removes skipped servers from the caller's set; the start path
	    	// leaves the set as it was.
	    	if( !start ) {
	    		// aList entries carry a " (state)" suffix for the message, so the plain names in
	    		// aNames are removed from the set.
	    		servers.removeAll( aNames );
	    	}
	    	if( aNames.contains( adminServer )) {
	    		operationOnAdminServer = false;
	    	}
        }

        if( eList != null ) {
	    	if( servers == null || servers.size() == 1 ) {
	    		// In command-line mode, a single server already in the target state is only a
	    		// warning, not an error.
	    		if( OLogger.isOPatchCmdLineMode()){
	    			Logger.warn( RB.Entry.LIFE_CYCLE_OPERATION_NOT_REQUIRED, eList.toString());
	    		} else {
	    			Logger.error( RB.Entry.LIFE_CYCLE_OPERATION_NOT_REQUIRED, eList.toString() );
	    		}
	    	} else {
	    		Logger.warn(  RB.Entry.LIFE_CYCLE_OPERATION_NOT_REQUIRED, eList.toString() );
	    	}
	    	if( !start ) {
	    		servers.removeAll( eList );
	    	}
	    	if( eList.contains( adminServer )) {
	    		operationOnAdminServer = false;
	    	}
        }

        if( hList != null ) {
        	if( servers == null || servers.size() == 1 ) {
	    		Logger.error( RB.Entry.SERVERS_NOT_ASSOCIATED_WITH_CURRENT_OH, hList.toString() );
	    		if( !start ) {
		    		servers.removeAll( hList );
		    	}
		    	if( hList.contains( adminServer )) {
		    		operationOnAdminServer = false;
		    	}
	    	} else {
	    		Logger.warn(  RB.Entry.SERVERS_NOT_ASSOCIATED_WITH_CURRENT_OH, hList.toString() );
	    		if( !start ) {
		    		servers.removeAll( hList );
		    	}
		    	if( hList.contains( adminServer )) {
		    		operationOnAdminServer = false;
		    	}
	    	}
        }

		/*
		 * Start or stop all managed servers in parallel
		 */

		if(lMap != null)
		{
			if(start)
			{
				executionStep = new OPatchStepAdapter(OPatchFAStep.START_MANAGED_SERVER);
				if (! report)
					executionStep.setStepDescription("Start the server \"" + lMap.keySet().toString() + "\"" );
				else
					executionStep.setStepDescription("[Skip] Start the server \"" + lMap.keySet().toString() + "\"" );
			}
			else
			{
				executionStep = new OPatchStepAdapter(OPatchFAStep.STOP_MANAGED_SERVER);
				if (! report)
					executionStep.setStepDescription("Stop the server \"" + lMap.keySet().toString() + "\"" );
				else
					executionStep.setStepDescription("[Skip] Stop the server \"" + lMap.keySet().toString() + "\"" );
			}
			c.getContextBuilder().addExecutionStep(executionStep);

			// In report mode the servers are only described, not acted on. The map is cleared
			// either way.
			if (! report)	run( lMap, timeout, executionStep );
			lMap.clear();
		}

		if( start == false && operationOnAdminServer == true) {
			final ServerLifeCycleRuntimeMBean lcr = d.getServerLifeCycleRuntimeMBean( adminServer );
			/*
			 * Check if admin server is in proper state for stopping or not.
			 * Note: For admin server, instead of using List, simply use String
			 * because there will be at most one admin server.
			 */
			executionStep = new OPatchStepAdapter(OPatchFAStep.CHECK_IF_PROPER_STATE_FOR_SERVER);
			executionStep.setStepDescription("Check if the admin server \"" + adminServer + "\" is in proper state for further operation." );
			c.getContextBuilder().addExecutionStep(executionStep);
        	// Stopping the admin server is allowed only from RUNNING or ADMIN. Otherwise the
        	// method returns without stopping it.
        	if( !checkStateBeforeOperation( lcr.getState())) {
        		executionStep.setSuccess(false);
        		executionStep.setErrorMessage("The admin server \"" + adminServer + "\" is in not-desired state \"" + lcr.getState() +"\"");
				Logger.warn( RB.Entry.LIFE_CYCLE_OPERATION_NOT_SUPPORTED, "[" + adminServer + "]" );
				return;
			}
			if( Logger.debug ) {
				Logger.debug( "Stopping Admin Server ..." );
			}
			/*
			 * Failures while stopping the admin server are recorded on the step and logged.
			 */
			try
			{
				executionStep = new OPatchStepAdapter(OPatchFAStep.STOP_ADMIN_SERVER);
				executionStep.setStepDescription("Stop Admin Server" );
				c.getContextBuilder().addExecutionStep(executionStep);
				d.connectedToNM(adminServer);
				final NodeManagerClient nmc = d.getNMClient();
				if( !report )
				{
					// A node-manager stop is used only when it reports RUNNING. Otherwise the
					// domain is marked disconnected and the life cycle MBean forces the shutdown.
					if( nmc.getState().equals( "RUNNING" )) {
						if( !nmc.stop( timeout )) {
							if( nmc.excep != null ) {
								throw nmc.excep;
							}
							throw new RuntimeException( "Failed to stop Admin Server" );
						}
					}
					else {
						/*
						 * Node manager does not report the admin server as running, so mark the
						 * domain as not connected and shut the server down via its life cycle mbean.
						 */
						d.connected( false );
						lcr.forceShutdown();
					}
				} else
				{
					executionStep.setStepDescription("[Skip] Stop Admin Server" );
				}
				// Both paths wait up to the timeout for node manager to report SHUTDOWN; a miss is
				// logged but does not throw.
				if( !report && !nmc.wait( timeout, "SHUTDOWN" )) {
					Logger.error( RB.Entry.ERROR_IN_LIFE_CYCLE_OPERATION, "[" + adminServer + "]" );
				}
			}
			catch(Exception e)
			{
				executionStep.setSuccess(false);
				executionStep.setExceptionObject(new RuntimeException(e));
				if( e != null )
					executionStep.setErrorMessage(e.getMessage());
				Logger.loge(e);
			}
		}
	}

    /**
     * Starts (or resumes) or force-shuts down the given servers and, if the context asks for it,
     * waits for the tasks to finish and verifies the resulting server states.
     *
     * @param lMap Map containing server name against server life cycle runtime.
     */
	private void run( final Map< String, ServerLifeCycleRuntimeMBean > lMap, final int timeout, OPatchStepAdapter executionStep ) {

		// Initial capacity of size+1 with load factor 1, so the map never rehashes while the tasks
		// are put in.
		Map< String, ServerLifeCycleTaskRuntimeMBean > tMap = new HashMap< String, ServerLifeCycleTaskRuntimeMBean >( lMap.size() + 1, 1 );
		List< String > eList = null;
		for( final String server : lMap.keySet() ) {
			final ServerLifeCycleRuntimeMBean lcr = lMap.get( server );
			try {
				// All tasks are started before any is awaited, so the servers change state in
				// parallel. A server whose call throws is logged and left out of tMap.
				if( start ) {
					/*
					 * A server in ADMIN state is resumed instead of started.
					 */
					if( "ADMIN".equals( lcr.getState() )) {
						tMap.put( server, lcr.resume() );
					}
					else
                        tMap.put( server, lcr.start() );
				} else {
					tMap.put( server, lcr.forceShutdown() );
				}
			} catch( final Exception e ) {
				executionStep.setSuccess(false);
				if( e != null )
				{
					executionStep.setErrorMessage(e.getMessage());
					executionStep.setExceptionObject(new RuntimeException(e));
				}
				Logger.loge( e );
				if( eList == null ) {
					eList = new ArrayList< String >( 3 );
				}
				eList.add( server );
			}
		}
		if( eList != null ) {
			Logger.loge( "Error occurred while starting Life Cycle Operation on following servers " + eList.toString());
			// Cleared so the list can be reused below for servers that end up in the wrong state.
			eList.clear();
		}

        // Waiting happens here only when the context asks for a timeout. Otherwise the MBeans and
        // tasks are handed to the context builder, and nothing is awaited here.
        if(c.getContextBuilder().isTimeout())
        {
        	/*
             * Poll every 5 seconds until all tasks have finished or the timeout has elapsed.
             */
            poll:
            for( int i = 0; i < timeout; i += 5 )
            {
                try
                {
                    TimeUnit.SECONDS.sleep( 5 );
                }
                catch(Exception e )
                {
                    Logger.loge( e );
                }
                /*
                 * Keep waiting while any task is still running
                 */
                for( final String server : tMap.keySet() )
                    if( tMap.get( server ).isRunning() )
                        continue poll;
                break;
            }
            /*
             * If finished check if error or success
             */
            for( final String server : tMap.keySet() ) {
                if( tMap.get( server ).isRunning() ) {
                    Logger.loge( "Life Cycle Operation on Server [" + server + "] is still going on. Timed out." );
                } else {
                    // Any status other than "TASK COMPLETED" counts as failed, but it is recorded
                    // on the step only when the task carries an error.
                    if( "TASK COMPLETED".equals( tMap.get( server ).getStatus() ) ) {
                        Logger.logi( "Life Cycle Operation on Server [" + server + "] completed succesfully." );
                    } else {
                        final Exception e = tMap.get( server ).getError();
                        if( e != null ) {
                        	executionStep.setSuccess(false);
                    		executionStep.setErrorMessage(e.getMessage());
							executionStep.setExceptionObject(new RuntimeException(e));
                            Logger.loge( "Exception while doing Life Cycle Operation on Server [" + server + "]." );
                            Logger.loge( e );
                        }
                    }
                }
            }
            /*
             * Sleep for sometime so that state is established once task is completed.
             */
            try
            {
                TimeUnit.SECONDS.sleep( TASK_COMPLETION_AFTER_TIME_OUT );
            }
            catch(Exception e )
            {
                Logger.logi( "Exception during synchronization timeout [after task completion, before checking for server state]" );
                Logger.loge( e );
            }
            /*
             * Verify if the server is started in its desired state.
             */
            for( final String server : lMap.keySet() )
            {
                final String state = lMap.get( server ).getState();
                if(!checkStateAfterOperation( state ))
                {
                    Logger.logi( "Server \"" + server + "\" is in not desirable state \"" + state + "\" after operation." );
                    if( eList == null )
                        eList =  new ArrayList<String>( 3 );
                    eList.add( server + "[ " + state + " ]" );
                }
            }
            if( eList != null && !eList.isEmpty() ) {
            	// Keeps an earlier, more specific error message rather than overwriting it.
            	if(executionStep.isSuccess())
            	{
            		executionStep.setSuccess(false);
            		executionStep.setErrorMessage(Logger.getString(RB.Entry.ERROR_IN_LIFE_CYCLE_OPERATION, eList.toString()));
            	}
            	Logger.error( RB.Entry.ERROR_IN_LIFE_CYCLE_OPERATION, eList.toString() );
            }
            return;
        }

		c.getContextBuilder().setServerLifecycleInfo(lMap, tMap, executionStep);
	}

    /**
     * Verifies whether a server is in proper state so that current
     * life cycle operation, start or stop to happen.
     * If there is no known way by which server can reach proper state, then operation is not allowed.
     */
    private boolean checkStateBeforeOperation(final String state) {
        /*
         * No preconditions to reach a server from a state to when started.
         * It means that WebLogic server can be reached from any other state
         */
        if( start ) {
            return true;
        }
        if( !start && ( "RUNNING".equals( state ) || "ADMIN".equals( state ))) {
            return true;
        }
        return false;
    }

    /**
     * Verifies server is in expected/desired state for current life cycle operation (start/stop). Else lets
     * operating be interpreted as failure.
     */
    private boolean checkStateAfterOperation( final String state ) {

        // The target state is RUNNING for start and SHUTDOWN for stop. ADMIN counts as not yet
        // started.
        if( start && "RUNNING".equals( state ))
            return true;
        else if( !start && "SHUTDOWN".equals( state ))
            return true;
        else
            return false;
    }
}
