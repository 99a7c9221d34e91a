package com.zentaria.nativeutil.preferences;

import com.zentaria.nativeutil.properties.AllowedValuesCheck;
import com.zentaria.nativeutil.properties.BooleanProp;
import com.zentaria.nativeutil.properties.FileProp;
import com.zentaria.nativeutil.properties.IAnnotation;
import com.zentaria.nativeutil.properties.IntProperty2;
import com.zentaria.nativeutil.properties.MinIntConstraint;
import com.zentaria.nativeutil.properties.OnOffChoicesSingleton;
import com.zentaria.nativeutil.properties.PropAnnotationInfo;
import com.zentaria.nativeutil.properties.PropertyGroup;
import com.zentaria.nativeutil.properties.StringArrayProp;
import com.zentaria.nativeutil.properties.StringProp;
import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.ApplicationPaths;
import com.zentaria.util.classes.FlFileTypes;
import com.zentaria.util.preferences.MigrationPolicy;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds every preference in registration order, keyed by name.
 */
public class Preferences {
	/**
	 * Iteration follows registration order because this is a LinkedHashMap, so moving a register
	 * call also moves that entry wherever the map is walked in order.
	 */
	private final Map<String, Preference> preferenceEntries = new LinkedHashMap<>();

	/**
	 * Registers the recent-file slots and their migration marker. All are hidden, per user, and
	 * handled by dedicated migration policies.
	 */
	private void registerRecentFilePreferences() {
		// Four fixed slots, file0 to file3, share one label and all migrate with
		// MIGRATE_RECENT_FILE. Adding a slot means adding another key here.
		registerPreference(new StringProp("file.recent.file0", "Recent_file", ""), defaultPreferenceInfo().hidden().perUser().notExported().advanced(), MigrationPolicy.MIGRATE_RECENT_FILE);
		registerPreference(new StringProp("file.recent.file1", "Recent_file", ""), defaultPreferenceInfo().hidden().perUser().notExported().advanced(), MigrationPolicy.MIGRATE_RECENT_FILE);
		registerPreference(new StringProp("file.recent.file2", "Recent_file", ""), defaultPreferenceInfo().hidden().perUser().notExported().advanced(), MigrationPolicy.MIGRATE_RECENT_FILE);
		registerPreference(new StringProp("file.recent.file3", "Recent_file", ""), defaultPreferenceInfo().hidden().perUser().notExported().advanced(), MigrationPolicy.MIGRATE_RECENT_FILE);
		// Boolean marker whose default is true, handled by MIGRATE_FLAG. Unlike the four file
		// slots it is not marked notExported or advanced.
		registerPreference(new BooleanProp("file.recent.migr", "#Marker_for_migration", true),  defaultPreferenceInfo().hidden().perUser(), MigrationPolicy.MIGRATE_FLAG);
	}

	/**
	 * Registers the Model Manager settings. Most are hidden per-user display toggles; the cluster
	 * load mode is shown only on clusters.
	 */
	private void registerModelManagerPreferences() {
		// Changing this takes effect only after a restart, per requiresRestart().
		registerPreference(new BooleanProp("modelmanager.settings.enablemodelmanager", "Enable_Model_Manager", true), 
				defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.SERVER).perUser().requiresRestart(), MigrationPolicy.MIGRATE);
		// SKIP means the default database identifier is never carried over by migration, unlike
		// the tree display toggles below.
		registerPreference(new StringProp("modelmanager.settings.defaultdatabase", "#Default database configuration identifier.", ""),  defaultPreferenceInfo().hidden().perUser().advanced(), MigrationPolicy.SKIP);
	   
		FileProp defaultDatabaseDir = new FileProp("modelmanager.localdatabases.defaultdir", "Databases_directory", ApplicationPaths.getInstance().getDatabasesDirectory(),
				"Select_databases_directory",
				PropAnnotationInfo.BrowseOperation.SAVE, FlFileTypes.Type.DIRECTORY);
		defaultDatabaseDir.isClipboardCopy().annotate().widgetSize(IAnnotation.WidgetSize.HUGE);
		// The default comes from ApplicationPaths. It can be overridden through the
		// "cs.modelmanager.localdatabases.defaultdir" system property, and the entry is typed for
		// the .NET client rather than the server.
		registerPreference(defaultDatabaseDir, defaultPreferenceInfo().systemProperty("cs.modelmanager.localdatabases.defaultdir").advanced().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);

		registerPreference(new BooleanProp("modelmanager.databasestree.showitems", "Items[entity]", false), defaultPreferenceInfo().hidden().perUser().advanced(), MigrationPolicy.MIGRATE);
		registerPreference(new BooleanProp("modelmanager.databasestree.showitemsaveddate", "Saved[commit_date]", false), defaultPreferenceInfo().hidden().perUser().advanced(), MigrationPolicy.MIGRATE);
		registerPreference(new BooleanProp("modelmanager.databasestree.showitemsavedby", "Saved_by", false), defaultPreferenceInfo().hidden().perUser().advanced(), MigrationPolicy.MIGRATE);
		registerPreference(new BooleanProp("modelmanager.databasestree.showdeletedrepositories", "Deleted_repositories", false), defaultPreferenceInfo().hidden().perUser().advanced(), MigrationPolicy.MIGRATE);
		registerPreference(new BooleanProp("modelmanager.databasestree.showdeletedbranches", "Deleted_branches[repository]", false), defaultPreferenceInfo().hidden().perUser().advanced(), MigrationPolicy.MIGRATE);
		registerPreference(new BooleanProp("modelmanager.databasestree.showdeletedsnapshots", "Deleted_snapshots[repository]", false), defaultPreferenceInfo().hidden().perUser().advanced(), MigrationPolicy.MIGRATE);
		registerPreference(new BooleanProp("modelmanager.databasestree.showdeletedusers", "Deleted_users", false), defaultPreferenceInfo().hidden().perUser().advanced(), MigrationPolicy.MIGRATE);
		registerPreference(new BooleanProp("modelmanager.databasestree.showdeletedgroups", "Deleted_groups", false), defaultPreferenceInfo().hidden().perUser().advanced(), MigrationPolicy.MIGRATE);
		registerPreference(new BooleanProp("modelmanager.databasestree.showdeletedpermissiontemplates", "Deleted_permission_templates", false), defaultPreferenceInfo().hidden().perUser().advanced(), MigrationPolicy.MIGRATE);
	    
		registerPreference(new BooleanProp("modelmanager.settingswindow.warnunsaved","Warn_if_the_Settings_window_contains_unsaved_changes", true), defaultPreferenceInfo(), MigrationPolicy.MIGRATE);

		// The first array holds the stored values and the second the matching labels. The default
		// "zip" passed below must be one of the stored values.
		AllowedValuesCheck allowedValuesCheck = new AllowedValuesCheck(new String[] { "zip", "direct" }, new String[] { "From_intermediate_file", "Direct_from_database" });
		StringProp loadnode = new StringProp("modelmanager.cluster.load", "Load_model_on_non_root_nodes", "zip", allowedValuesCheck);
		PreferenceInfo pInfo = defaultPreferenceInfo().advanced().perUser();
		// The entry is registered on every machine, but it stays visible only when SystemUtil
		// reports a cluster; elsewhere pInfo is marked hidden before registering.
		if (!SystemUtil.isCluster()) {
			pInfo.hidden();
		}
		registerPreference(loadnode, pInfo, MigrationPolicy.MIGRATE);
	}

	/**
	 * Registers the remote computing category. Everything except the top-level flag is tied to a
	 * choice of a parent group, starting from remote "on".
	 */
	protected void registerRemotePreferences() {
		addCategory("remote", "Remote_computing");
		// Keys registered below follow the pattern <category>.<section>.<name>, for example
		// remote.settings.sshcmd.
		addSection("settings", "Settings", "remote");

		// remote
		PropertyGroup remote = new PropertyGroup("remote.settings.remote", "Run_remote", remoteAccessFlag(),
				OnOffChoicesSingleton.getInstance());
		registerPreference(remote, defaultPreferenceInfo().systemProperty("cs.remote").clientServerType(PreferenceInfo.ClientServerType.SERVER),
				MigrationPolicy.MIGRATE_FLAG);

		// remotecmd
		PropertyGroup remotecmd = new PropertyGroup("remote.settings.remotecmd", "Remote_invoke_command", "none", new String[] { "none", "ssh", "file", "mpi", "user" }, new String[] { "None", "#SSH", "Write_command_to_file", "#MPI", "User" });
		registerPreferenceForKey("on", remotecmd, remote, defaultPreferenceInfo().systemProperty("cs.remotecmd").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);

		// ssh
		PropertyGroup sshcmd = new PropertyGroup("remote.settings.sshcmd", "SSH_command", "ssh",
				new String[] { "ssh", "putty", "user" }, new String[] { "#SSH", "#Putty", "User" });
		// This nests three levels deep: sshcmd applies only when remotecmd is "ssh", which in turn
		// hangs under remote being "on".
		registerPreferenceForKey("ssh", sshcmd, remotecmd, defaultPreferenceInfo().systemProperty("cs.sshcmd").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		// Reached only through sshcmd "user", remotecmd "ssh" and remote "on". The "Command" label
		// is shared with remote.settings.remoteusercmd and remote.settings.scpusercmd, but the
		// keys differ.
		registerPreferenceForKey("user", new StringProp("remote.settings.sshusercmd", "Command", ""), sshcmd, defaultPreferenceInfo().systemProperty("cs.sshusercmd").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);

		FileProp sshpath = new FileProp("remote.settings.sshpath", "SSH_directory", "", "SSH_directory", PropAnnotationInfo.BrowseOperation.NONE, FlFileTypes.Type.DIRECTORY);
		sshpath.annotate().widgetSize(IAnnotation.WidgetSize.HUGE);
		// Registered under remotecmd rather than under sshcmd, so the directory belongs to the
		// "ssh" choice whichever SSH client is picked below it.
		registerPreferenceForKey("ssh", sshpath, remotecmd, defaultPreferenceInfo().systemProperty("cs.sshpath").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);

		FileProp sshkey = new FileProp("remote.settings.sshkey", "SSH_key_file", "", "SSH_key_file", PropAnnotationInfo.BrowseOperation.NONE, FlFileTypes.Type.ALL_FILES);
		sshkey.annotate().widgetSize(IAnnotation.WidgetSize.HUGE);
		registerPreferenceForKey("ssh", sshkey, remotecmd, defaultPreferenceInfo().systemProperty("cs.sshkey").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		registerPreferenceForKey("ssh", new StringArrayProp("remote.settings.sshports", "Forward_ports", ""), remotecmd, defaultPreferenceInfo().systemProperty("cs.sshports").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		registerPreferenceForKey("ssh", new StringProp("remote.settings.sshporthost", "Port_host", ""), remotecmd, defaultPreferenceInfo().systemProperty("cs.sshporthost").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		registerPreferenceForKey("ssh", new StringProp("remote.settings.sshargs", "Additional_SSH_arguments", ""), remotecmd, defaultPreferenceInfo().systemProperty("cs.sshargs").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		registerPreferenceForKey("ssh", new StringProp("remote.settings.sshuser", "SSH_user", ""), remotecmd, defaultPreferenceInfo().systemProperty("cs.sshuser").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		
		// file
		FileProp filecmd = new FileProp("remote.settings.filecmd", "File_with_command_line", "", "File_with_command_line", PropAnnotationInfo.BrowseOperation.SAVE, FlFileTypes.Type.TEXT_FILE);
		filecmd.isClipboardCopy();
		filecmd.annotate().widgetSize(IAnnotation.WidgetSize.HUGE);
		// Unlike most siblings in this method, no client/server type or advanced flag is set, so
		// these stay at what defaultPreferenceInfo() gives. The same holds for filetransferto and
		// filetransferfrom.
		registerPreferenceForKey("file", filecmd, remotecmd, defaultPreferenceInfo().systemProperty("cs.filecmd"), MigrationPolicy.MIGRATE);
		
		// user
		registerPreferenceForKey("user", new StringProp("remote.settings.remoteusercmd", "Command", ""), remotecmd, defaultPreferenceInfo().systemProperty("cs.remoteusercmd").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		
		// filetransfercmd
		PropertyGroup filetransfercmd = new PropertyGroup("remote.settings.filetransfercmd", "File_transfer_command", "none",
				new String[] { "none", "scp", "file", "user" }, new String[] { "None", "#SCP", "File_list", "User" });
		// The transfer command hangs directly under remote "on". It is independent of remotecmd,
		// so any invoke command can pair with any transfer command.
		registerPreferenceForKey("on", filetransfercmd, remote, defaultPreferenceInfo().systemProperty("cs.filetransfercmd").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		
		// scp
		PropertyGroup scpcmd = new PropertyGroup("remote.settings.scpcmd", "SCP_command", "scp",
				new String[] { "scp", "putty", "user" }, new String[] { "#SCP", "#Putty", "User" });
		registerPreferenceForKey("scp", scpcmd, filetransfercmd, defaultPreferenceInfo().systemProperty("cs.scpcmd").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		registerPreferenceForKey("user", new StringProp("remote.settings.scpusercmd", "Command", ""), scpcmd, defaultPreferenceInfo().systemProperty("cs.scpusercmd").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		
		FileProp scppath = new FileProp("remote.settings.scppath", "SCP_directory", "", "SCP_directory", PropAnnotationInfo.BrowseOperation.NONE, FlFileTypes.Type.DIRECTORY);
		scppath.annotate().widgetSize(IAnnotation.WidgetSize.HUGE);
		// Like sshpath, this is registered under the parent's "scp" choice and not under scpcmd.
		registerPreferenceForKey("scp", scppath, filetransfercmd, defaultPreferenceInfo().systemProperty("cs.scppath").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		
		FileProp scpkey = new FileProp("remote.settings.scpkey", "SCP_key_file", "", "SCP_key_file", PropAnnotationInfo.BrowseOperation.NONE, FlFileTypes.Type.ALL_FILES);
		scpkey.annotate().widgetSize(IAnnotation.WidgetSize.HUGE);
		registerPreferenceForKey("scp", scpkey, filetransfercmd, defaultPreferenceInfo().systemProperty("cs.scpkey").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		registerPreferenceForKey("scp", new StringProp("remote.settings.scpargs", "Additional_SCP_arguments", ""), filetransfercmd, defaultPreferenceInfo().systemProperty("cs.scpargs").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		registerPreferenceForKey("scp", new StringProp("remote.settings.scpuser", "SCP_user", ""), filetransfercmd, defaultPreferenceInfo().systemProperty("cs.scpuser").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		
		// filetransferto/from
		FileProp filetransferto = new FileProp("remote.settings.filetransferto", "File_with_list_of_files_to_remote", "", "File_with_list_of_files_to_remote", PropAnnotationInfo.BrowseOperation.SAVE, FlFileTypes.Type.TEXT_FILE);
		filetransferto.isClipboardCopy();
		filetransferto.annotate().widgetSize(IAnnotation.WidgetSize.HUGE);
		registerPreferenceForKey("file", filetransferto, filetransfercmd, defaultPreferenceInfo().systemProperty("cs.filetransferto"), MigrationPolicy.MIGRATE);
		FileProp filetransferfrom = new FileProp("remote.settings.filetransferfrom", "File_with_list_of_files_from_remote", "", "File_with_list_of_files_from_remote", PropAnnotationInfo.BrowseOperation.SAVE, FlFileTypes.Type.TEXT_FILE);
		filetransferfrom.isClipboardCopy();
		filetransferfrom.annotate().widgetSize(IAnnotation.WidgetSize.HUGE);
		registerPreferenceForKey("file", filetransferfrom, filetransfercmd, defaultPreferenceInfo().systemProperty("cs.filetransferfrom"), MigrationPolicy.MIGRATE);
		
		// usertransferto/from
		registerPreferenceForKey("user", new StringProp("remote.settings.filetransfertousercmd", "To_remote_command", ""), filetransfercmd, defaultPreferenceInfo().systemProperty("cs.filetransfertousercmd").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		registerPreferenceForKey("user", new StringProp("remote.settings.filetransferfromusercmd", "From_remote_command", ""), filetransfercmd, defaultPreferenceInfo().systemProperty("cs.filetransferfromusercmd").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		
		// remotehostssrc
		PropertyGroup remotehostssrc = new PropertyGroup("remote.settings.remotehostssrc", "Remote_hosts_list", "table",
				new String[] { "table", "file" }, new String[] { "Table", "File" });
		// Exactly one source applies at a time: the hosts table under "table" or a hosts file
		// under "file".
		registerPreferenceForKey("on", remotehostssrc, remote, defaultPreferenceInfo().systemProperty("cs.remotehostssrc").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		
		// table
		StringArrayProp remotehosts = new StringArrayProp("remote.settings.remotehosts", "Remote_hosts", "");
		// The hosts array is edited as multi-line text.
		remotehosts.annotate().multiLine();
		registerPreferenceForKey("table", remotehosts, remotehostssrc, defaultPreferenceInfo().systemProperty("cs.remotehosts").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		
		// file
		FileProp remotehostsfile = new FileProp("remote.settings.remotehostsfile", "Remote_hosts_file", "", "Remote_hosts_file", PropAnnotationInfo.BrowseOperation.NONE, FlFileTypes.Type.ALL_FILES);
		remotehostsfile.annotate().widgetSize(IAnnotation.WidgetSize.HUGE);
		registerPreferenceForKey("file", remotehostsfile, remotehostssrc, defaultPreferenceInfo().systemProperty("cs.remotehostsfile").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		
		// remoteos
		AllowedValuesCheck allowedValuesCheck = new AllowedValuesCheck(new String[] { "native", "windows", "linux" }, new String[] { "Native", "#Windows", "#Linux" });
		// The default "native" is one of the three values allowed by allowedValuesCheck.
		StringProp remoteos = new StringProp("remote.settings.remoteos", "Remote_OS", "native", allowedValuesCheck);
		registerPreferenceForKey("on", remoteos, remote, defaultPreferenceInfo().systemProperty("cs.remoteos").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
	}

	/**
	 * Registers scheduler, MPI and directory settings for cluster runs. Most entries depend on the
	 * chosen clustertype or on an on/off group.
	 */
	protected void registerClusterPreferences() {
		addCategory("cluster", "Multicore_and_cluster_computing");
		// Two sections share the "cluster" category. Entries in this method use the "settings"
		// section prefix.
		addSection("processor", "Multicore", "cluster");
		addSection("settings", "Cluster_computing", "cluster");

		// clustertype
		PropertyGroup clustertype = new PropertyGroup("cluster.settings.clustertype", "Scheduler_type", "general",
				new String[] { "general", "whpc2008", "sge", "slurm", "pbs", "none" }, new String[] { "General", "HPCS_2008_2012_2016", "OGS/GE", "SLURM", "PBS", "Not_distributed" });
		registerPreference(clustertype, defaultPreferenceInfo().systemProperty("cs.clustertype").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
		
		// schedargs
		StringProp schedargs = new StringProp("cluster.settings.schedargs", "Additional_scheduler_arguments", "");
		// Each listed key must be one of clustertype's choice values. Scheduler arguments apply to
		// every scheduler except "general" and "none".
		registerPreferenceForKeys(new String[]{"sge", "whpc2008", "slurm", "pbs"}, schedargs, clustertype, defaultPreferenceInfo().systemProperty("cs.schedargs").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);

		// hostfile
		registerPreferenceForKey("general", new StringProp("cluster.settings.hostfile", "Host_file", ""), clustertype, defaultPreferenceInfo().systemProperty("cs.hostfile").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);

		// mpibootstrap
		StringProp mpibootstrap = new StringProp("cluster.settings.mpibootstrap", "Bootstrap_server", "");
		registerPreferenceForKeys(new String[]{"general", "sge"}, mpibootstrap, clustertype, defaultPreferenceInfo().systemProperty("cs.mpibootstrap").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
		
		// mpiargs
		StringProp mpiargs = new StringProp("cluster.settings.mpiargs", "Additional_MPI_arguments", "");
		// Listed for every clustertype choice except "none", so MPI arguments are offered whenever
		// the job is distributed.
		registerPreferenceForKeys(new String[]{"general", "sge", "whpc2008", "slurm", "pbs"}, mpiargs, clustertype, defaultPreferenceInfo().systemProperty("cs.mpiargs").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
		
		// mpipath
		StringProp mpipath = new StringProp("cluster.settings.mpipath", "MPI_directory", "");
		mpipath.annotate().widgetSize(IAnnotation.WidgetSize.HUGE);
		registerPreferenceForKeys(new String[]{"general", "sge", "whpc2008", "slurm", "pbs"}, mpipath, clustertype, defaultPreferenceInfo().systemProperty("cs.mpipath").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
		
		// scheduler whpc2008, slurm, pbs
		StringProp schedulerWHPC = new StringProp("cluster.settings.scheduler", "Scheduler", "localhost");
		// Defaults to "localhost" for the schedulers that take a scheduler host.
		registerPreferenceForKeys(new String[]{"whpc2008", "slurm", "pbs"}, schedulerWHPC, clustertype, defaultPreferenceInfo().systemProperty("cs.scheduler").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);

		// clusteruser whpc2008, slurm, pbs
		StringProp clusteruser = new StringProp("cluster.settings.clusteruser", "User", "");
		registerPreferenceForKeys(new String[]{"whpc2008", "slurm", "pbs"}, clusteruser, clustertype, defaultPreferenceInfo().systemProperty("cs.clusteruser").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
		
		// sgequeue
		StringProp sgequeue = new StringProp("cluster.settings.sgequeue", "Queue_name", "");
		// Despite the "sge" in its name, the queue name is also offered for "slurm" and "pbs".
		registerPreferenceForKeys(new String[]{"sge", "slurm", "pbs"}, sgequeue, clustertype, defaultPreferenceInfo().systemProperty("cs.sgequeue").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
		
		// batchdir
		FileProp batchdir = new FileProp("cluster.settings.batchdir", "Batch_directory", defaultDirectory(), "Specify_batch_directory", PropAnnotationInfo.BrowseOperation.SAVE, FlFileTypes.Type.DIRECTORY);
		batchdir.isClipboardCopy();
		batchdir.annotate().widgetSize(IAnnotation.WidgetSize.HUGE);
		registerPreference(batchdir, defaultPreferenceInfo().systemProperty("cs.batchdir"), MigrationPolicy.MIGRATE);
		
		// serverdir
		PropertyGroup specifyserverdir = new PropertyGroup("cluster.settings.specserverdir", "Specify_server_directory_path",
				systemPropertyFlag("cs.serverdir"), OnOffChoicesSingleton.getInstance());
		registerPreference(specifyserverdir, defaultPreferenceInfo().systemProperty("cs.specserverdir").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE_FLAG);
		// Default directory: on Windows use My Documents, falling back to the user home when that
		// is null; on other systems always use the user home.
		FileProp serverdir = new FileProp("cluster.settings.serverdir", "Directory",
				SystemUtil.isWindows ? (SystemUtil.getMyDocuments() != null ? SystemUtil.getMyDocuments() : SystemUtil.getUserHome()) : SystemUtil.getUserHome(),
				"Specify_server_directory_path", PropAnnotationInfo.BrowseOperation.NONE, FlFileTypes.Type.DIRECTORY);
		registerPreferenceForKey("on", serverdir, specifyserverdir, defaultPreferenceInfo().systemProperty("cs.serverdir").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
		serverdir.annotate().widgetSize(IAnnotation.WidgetSize.HUGE);
		
		// rundir
		PropertyGroup specifycomsolbatchdir = new PropertyGroup("cluster.settings.specbatchdir", "Specify_external_ZENTARIA_batch_directory_path",
				systemPropertyFlag("cs.rundir"), OnOffChoicesSingleton.getInstance());
		registerPreference(specifycomsolbatchdir, defaultPreferenceInfo().systemProperty("cs.specbatchdir").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE_FLAG);
		FileProp comsolbatchdir = new FileProp("cluster.settings.rundir", "Directory",
				SystemUtil.isWindows ? (SystemUtil.getMyDocuments() != null ? SystemUtil.getMyDocuments() : SystemUtil.getUserHome()) : SystemUtil.getUserHome(),
				"Specify_external_ZENTARIA_batch_directory_path", PropAnnotationInfo.BrowseOperation.NONE, FlFileTypes.Type.DIRECTORY);
		registerPreferenceForKey("on", comsolbatchdir, specifycomsolbatchdir, defaultPreferenceInfo().systemProperty("cs.rundir").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
		comsolbatchdir.annotate().widgetSize(IAnnotation.WidgetSize.HUGE);
		
		// comsoldir
		PropertyGroup specifycomsoldir = new PropertyGroup("cluster.settings.speccomsoldir", "Specify_external_ZENTARIA_installation_directory_path",
				systemPropertyFlag("cs.comsoldir"), OnOffChoicesSingleton.getInstance());
		// Uses SKIP, unlike the serverdir and rundir pairs above, which use MIGRATE_FLAG and
		// MIGRATE. Neither this flag nor its directory is carried over by migration.
		registerPreference(specifycomsoldir, defaultPreferenceInfo().systemProperty("cs.speccomsoldir").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.SKIP);
		// The default is the installation root reported by SystemUtil.getCsRoot().
		FileProp comsoldir = new FileProp("cluster.settings.comsoldir", "Directory", SystemUtil.getCsRoot(),
				"Specify_external_ZENTARIA_installation_directory_path", PropAnnotationInfo.BrowseOperation.NONE, FlFileTypes.Type.DIRECTORY);
		comsoldir.annotate().widgetSize(IAnnotation.WidgetSize.HUGE);
		registerPreferenceForKey("on", comsoldir, specifycomsoldir, defaultPreferenceInfo().systemProperty("cs.comsoldir").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.SKIP);
		
		// precmd
		registerPreference(new StringProp("cluster.settings.precmd", "Prepend_command", ""), defaultPreferenceInfo().systemProperty("cs.precmd").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
		
		// postcmd
		registerPreference(new StringProp("cluster.settings.postcmd", "Postpend_command", ""), defaultPreferenceInfo().systemProperty("cs.postcmd").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);	
		
		// maxrestart
		registerPreference(new IntProperty2("cluster.settings.maxrestart", "Number_of_job_restarts", 0, new MinIntConstraint(0)), defaultPreferenceInfo().systemProperty("cs.maxrestart").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);	
		
		// maxalive
		registerPreference(new IntProperty2("cluster.settings.maxalive", "Alive_time_(seconds)", 300, new MinIntConstraint(0)), defaultPreferenceInfo().systemProperty("cs.maxalive").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
	}
}
