/*
 * Reports which objects are locked in a repository, in two groups. First, for each open session it
 * asks the lock manager for the locks of each of its views and groups the locked objects by the
 * path of their containing resource, remembering every ID seen. Then it visits the durable lock
 * areas, keeps the IDs not already seen in an open session, and groups them per user in the same
 * way. Object and resource details are read from revisions at the head of the main branch, and
 * displayMessage turns both maps into one printed text.
 */
package fr.brarivan.dsl.viewpoint.collab.server.osgi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.eclipse.emf.cdo.common.branch.CDOBranchPoint;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.common.lock.IDurableLockingManager;
import org.eclipse.emf.cdo.common.revision.CDORevision;
import org.eclipse.emf.cdo.eresource.EresourcePackage;
import org.eclipse.emf.cdo.server.IStoreAccessor;
import org.eclipse.emf.cdo.spi.common.branch.InternalCDOBranchManager;
import org.eclipse.emf.cdo.spi.common.revision.InternalCDORevision;
import org.eclipse.emf.cdo.spi.common.revision.InternalCDORevisionManager;
import org.eclipse.emf.cdo.spi.server.CDOCommand;
import org.eclipse.emf.cdo.spi.server.InternalLockManager;
import org.eclipse.emf.cdo.spi.server.InternalRepository;
import org.eclipse.emf.cdo.spi.server.InternalSession;
import org.eclipse.emf.cdo.spi.server.InternalSessionManager;
import org.eclipse.emf.cdo.spi.server.InternalView;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EAttribute;

/**
 * {@link CDOCommand} to display locks of the repository.
 * 
 *
 */
public class LockInfoCDOCommand extends CDOCommand.WithAccessor {
	
	private static final String UNKNOWN = "Unknown";
	/**
	 * lineSeparator makes the report use the platform's own line ending.
	 */
	private static final String CR = System.lineSeparator();
	private static final String BRACKET_OPEN = "{";
	private static final String BRACKET_CLOSE = "}";
	private static final String COMMA = ", ";
	private static final String COLON = ": ";
	private static final String SLASH = "/";
	private static final String USER = "userID";
	private static final String SESSION = "session";
	private static final String NBLOCKS = "nbLockedObjects";
	private static final String CDOID = "cdoId";
	private static final String ECLASS = "eClass";
	private static final String NAME = "name";
	private static final String ID = "id";
	private static final String UID = "uid";

	public LockInfoCDOCommand() {
		super("lockinfo", "display the locks of a repository.\n      All opened CDOSession are listed with the user, the locked objects and their containing resource.\n      For other locked objects, in case of durable lock, they are displayed for each user with their containing resource.");
	}

    public void execute(InternalRepository repository, IStoreAccessor accessor, String[] args) throws Exception {

    	InternalLockManager lockingManager = repository.getLockingManager();
    	InternalSessionManager sessionManager = repository.getSessionManager();
    	
    	InternalSession[] sessions = sessionManager.getSessions();
		// Every session gets an entry, even one with no locks, so this map's size counts open
		// sessions while getNbSessionWithLockedObjects counts only those holding locks.
		Map<InternalSession, Map<String, List<String>>> sessionToLockedObjectPerResource = new HashMap<>();
		Set<CDOID> lockedObjectInOpenedSession = new HashSet<>();
		
		for (InternalSession session : sessions) {
			// LinkedHashMap keeps resources in the order they were first found across the
			// session's views.
			Map<String, List<String>> resourceToLockedObjects = new LinkedHashMap<>();
			sessionToLockedObjectPerResource.put(session, resourceToLockedObjects);
			InternalView[] views = session.getViews();
			for (InternalView view : views) {
				Map<CDOID, IDurableLockingManager.LockGrade> locks = lockingManager.getLocks(view);
				if (!locks.isEmpty()) {
					findLockedResourceAndObjects(repository, resourceToLockedObjects, locks.keySet());
					// Collected across all sessions so the durable lock pass below can skip
					// objects already shown under a session.
					lockedObjectInOpenedSession.addAll(locks.keySet());
				}
			}
		}
		
		Map<String, Set<CDOID>> userToCdoIds = new HashMap<>();
		// getLockAreas calls the handler once per area; returning true at the end lets the visit
		// go on to the next area.
		lockingManager.getLockAreas(null, new IDurableLockingManager.LockArea.Handler() {
			@Override
			public boolean handleLockArea(IDurableLockingManager.LockArea area) {

				Set<CDOID> lockedObjectIds = area.getLocks().keySet();
				if (!lockedObjectIds.isEmpty()) {
					String user = area.getUserID();
					// A copy is made so removing the IDs seen in open sessions leaves the area's
					// own lock map untouched; e.g. an area locking {A, B} with A locked in a
					// session leaves {B} for this user.
					Set<CDOID> cdoIdsToAdd = new LinkedHashSet<>(area.getLocks().keySet());
					cdoIdsToAdd.removeAll(lockedObjectInOpenedSession);
					if (!cdoIdsToAdd.isEmpty()) {
						// Several areas of one user are merged into one set; a user whose IDs were
						// all seen in sessions gets no entry at all.
						Set<CDOID> cdoIds = userToCdoIds.get(user);
						if (cdoIds == null) {
							cdoIds = new LinkedHashSet<>();
							userToCdoIds.put(user, cdoIds);
						}
						cdoIds.addAll(cdoIdsToAdd);
					}
				}
				return true;
			}
		});

		Map<String, Map<String, List<String>>> userToDurableLockedObjectPerResource = new HashMap<>();
		for (String user : userToCdoIds.keySet()) {
			// A plain HashMap is used here, so resources of durable locks print in no fixed order,
			// unlike those of sessions.
			Map<String, List<String>> resourceToLockedObjects = new HashMap<>();
			userToDurableLockedObjectPerResource.put(user, resourceToLockedObjects);
			findLockedResourceAndObjects(repository, resourceToLockedObjects, userToCdoIds.get(user));
		}
		displayMessage(repository, sessionToLockedObjectPerResource, userToDurableLockedObjectPerResource);
    }

	private void displayMessage(InternalRepository repository,
			Map<InternalSession, Map<String, List<String>>> sessionToLockedObjectPerResource,
			Map<String, Map<String, List<String>>> userToDurableLockedObjectPerResource) {
		
		StringBuilder sb = new StringBuilder();

		int nbSessionWithLockedObjects = getNbSessionWithLockedObjects(sessionToLockedObjectPerResource);
		
		if (nbSessionWithLockedObjects == 0 && userToDurableLockedObjectPerResource.isEmpty()) {
			sb.append("There is no lock in ").append(repository.getName()).append(CR);
		}
		
		if (sessionToLockedObjectPerResource.isEmpty()) {
			sb.append("There is no opened session in ").append(repository.getName()).append(CR);
		}
		
		// Sessions without locks still reach this block and are each listed with nbLockedObjects:
		// 0.
		if (!sessionToLockedObjectPerResource.isEmpty() || !userToDurableLockedObjectPerResource.isEmpty()) {
			
			InternalSessionManager sessionManager = repository.getSessionManager();
			// With no authenticator set, every user is printed as "anonymous user" instead of its
			// ID.
			boolean anonymous = sessionManager.getAuthenticator() == null;
			if (anonymous) {
				sb.append("Server is not in authenticated mode. Users are unknown.").append(CR);
			} 
			
			if (!sessionToLockedObjectPerResource.isEmpty()) {
				// With one or more sessions but none holding locks, neither count line is printed.
				if (nbSessionWithLockedObjects == 1) {
					sb.append("There is 1 opened session having at least one locked object in ").append(repository.getName()).append(CR);
				} else if (nbSessionWithLockedObjects > 1) {
					sb.append("There are ").append(nbSessionWithLockedObjects).append(" opened sessions with at least one locked object in ").append(repository.getName()).append(CR);
				}
				
				// Sessions come from a HashMap, so their print order is not fixed.
				for (InternalSession session : sessionToLockedObjectPerResource.keySet()) {
					sb.append(CR);
					Map<String, List<String>> resourceToLockedObjects = sessionToLockedObjectPerResource.get(session);
					long nbLocks = getNbLockedObjects(resourceToLockedObjects);
					String user = anonymous ? "anonymous user" : USER + COLON + session.getUserID();
					sb.append(SESSION).append(COLON).append(BRACKET_OPEN)
						.append(ID).append(COLON).append(session.getSessionID()).append(COMMA)
						.append(user).append(COMMA)
						.append(NBLOCKS).append(COLON).append(nbLocks)
						.append(BRACKET_CLOSE);
					addLockedResourceMessage(sb, resourceToLockedObjects);
				}
			}
			
			if (!userToDurableLockedObjectPerResource.isEmpty()) {
				if (!sessionToLockedObjectPerResource.isEmpty()) {
					sb.append(CR).append(CR);
				}
				int nbUserWithDurableLockedObjects = userToDurableLockedObjectPerResource.size();
				if (nbUserWithDurableLockedObjects == 1) {
					sb.append("There is 1 user having durable locked object(s) in ").append(repository.getName());
				} else {
					// This branch covers every count other than one; the map is non-empty here, so
					// the count is at least two.
					sb.append("There is ").append(userToDurableLockedObjectPerResource.size()).append(" users having durable locked object(s) in ").append(repository.getName());
				}

				for (String user : userToDurableLockedObjectPerResource.keySet()) {
					// In anonymous mode the durable lock users are not told apart by name, though
					// each still gets its own line.
					String userName = anonymous ? "anonymous user" : USER + COLON + user;
					sb.append(CR).append(userName);
					addLockedResourceMessage(sb, userToDurableLockedObjectPerResource.get(user));
				}
			} 
		}
    	
    	println(sb.toString());
	}
	
	/**
	 * Counts sessions whose resource map has at least one entry; findLockedResourceAndObjects adds
	 * an entry only for an object it could place in a resource.
	 */
	private int getNbSessionWithLockedObjects(Map<InternalSession, Map<String, List<String>>> sessionToLockedObjectPerResource) {
		int nbSessionWithLockedObjects = 0;
    	Collection<Map<String, List<String>>> values = sessionToLockedObjectPerResource.values();
    	
    	for (Map<String, List<String>> lockedObjectPerResource : values) {
    		if (!lockedObjectPerResource.isEmpty())
    			nbSessionWithLockedObjects++;
    	}
		return nbSessionWithLockedObjects;
	}
    
	private long getNbLockedObjects(Map<String, List<String>> resourceToLockedObjects) {
		// Counts entries across all resource lists, skipping nulls; each entry is one locked
		// object, and objects whose revision was not found count as their "Unknown" string.
		return resourceToLockedObjects.values().stream().flatMap(lockedObjects -> lockedObjects.stream()).filter(obj -> !Objects.isNull(obj)).count();
	}

	private void findLockedResourceAndObjects(InternalRepository repository, Map<String, List<String>> resourceNameToLockedObjects, Set<CDOID> lockedObjectIds) {
		InternalCDOBranchManager branchManager = repository.getBranchManager();
		InternalCDORevisionManager revisionManager = repository.getRevisionManager();
		// Without a revision or branch manager no object can be resolved, so the map is left
		// unchanged.
		if (revisionManager == null || branchManager == null) {
			return;
		}
		// Every revision below is read at the head of the main branch.
		CDOBranchPoint cdoBranch = branchManager.getMainBranch().getHead();
		
		for (CDOID cdoId: lockedObjectIds) {
			
			CDOID resourceID = getResourceIdFromCDOID(cdoId, revisionManager, cdoBranch);
			// Objects whose resource cannot be found are left out of the map entirely, so they
			// count neither as locked objects nor toward sessions with locks.
			if (resourceID == null || resourceID.isObject() == false) {
				continue;
			}
			String resourceName = getResourceName(resourceID, revisionManager, cdoBranch);
			
			List<String> objectsLocked = resourceNameToLockedObjects.get(resourceName);
			if (objectsLocked == null) {
				objectsLocked = new ArrayList<>();
				resourceNameToLockedObjects.put(resourceName, objectsLocked);
			}
			InternalCDORevision objRevision = revisionManager.getRevision(cdoId, cdoBranch, CDORevision.UNCHUNKED, CDORevision.DEPTH_NONE, true);
			StringBuilder sb = new StringBuilder();
			if (objRevision != null) {
				// Builds a line such as {cdoId: <id>, eClass: <class name>, name: <value>}, where
				// name, id and uid appear only when the class has such an attribute with a
				// non-null value.
				sb.append(BRACKET_OPEN)
					.append(CDOID).append(COLON).append(cdoId).append(COMMA)
					.append(ECLASS).append(COLON).append(objRevision.getEClass().getName());
				String name = getAttributeValue(objRevision, NAME);
				if (name != null) {
					sb.append(COMMA).append(NAME).append(COLON).append(name);
				}
				String id = getAttributeValue(objRevision, ID);
				if (id != null) {
					sb.append(COMMA).append(ID).append(COLON).append(id);
				}
				String uid = getAttributeValue(objRevision, UID);
				if (uid != null) {
					sb.append(COMMA).append(UID).append(COLON).append(uid);
				}
				sb.append(BRACKET_CLOSE);
			} else {
				sb.append(UNKNOWN);
			}
			objectsLocked.add(sb.toString());
		}
	}

	private String getAttributeValue(InternalCDORevision revision, String attributeName) {
		String name = null;
		EList<EAttribute> eAllAttributes = revision.getEClass().getEAllAttributes();
		// Searches all attributes, inherited ones included, and takes the first whose name equals
		// attributeName exactly.
		Optional<EAttribute> optAttribute = eAllAttributes.stream().filter(att -> attributeName.equals(att.getName())).findFirst();
		if (optAttribute.isPresent()) {
			try {
				Object value = revision.getValue(optAttribute.get());
				if (value != null) {
					name = value.toString();
				}
			} catch(IllegalArgumentException e) {
				// value not readable from this revision: the attribute is not displayed
			}
		}
		return name;
	}

	private CDOID getResourceIdFromCDOID(CDOID cdoId, InternalCDORevisionManager revisionManager, CDOBranchPoint cdoBranch) {
		InternalCDORevision revision = revisionManager.getRevision(cdoId, cdoBranch, CDORevision.UNCHUNKED, CDORevision.DEPTH_NONE, true);
		// When the object is not directly in a resource, the method walks up its container chain
		// until it finds an ancestor with a resource ID. A null revision at any step gives no resource.
		if (revision == null) {
			return null;
		}
		CDOID resourceID = revision.getResourceID();
		// If the resource ID is not an object ID and the container is not an object ID either,
		// that non-object resource ID is returned, and findLockedResourceAndObjects then skips the
		// object.
		if(resourceID.isObject() == false) {
			Object containerID = revision.getContainerID();
			if (containerID instanceof CDOID && ((CDOID)containerID).isObject()) {
				return getResourceIdFromCDOID((CDOID)containerID, revisionManager, cdoBranch);
			}
		}
		return resourceID;
	}
	
	/**
	 * Each container's name goes in front followed by a slash; for a resource r inside folder f
	 * whose own container is not an object ID, the result is f/r.
	 */
	private String getResourceName(CDOID resourceCdoId, InternalCDORevisionManager revisionManager, CDOBranchPoint cdoBranch) {
		StringBuilder resourceName = new StringBuilder();
		
		InternalCDORevision resourceRevision = revisionManager.getRevision(resourceCdoId, cdoBranch, CDORevision.UNCHUNKED, CDORevision.DEPTH_NONE, true);
		if (resourceRevision != null) {
			resourceName.append(resourceRevision.getResourceNodeName());
			CDOID containerID = resourceRevision.getContainerID();
			while (containerID != null && containerID.isObject()) {
				InternalCDORevision revision = revisionManager.getRevision(containerID, cdoBranch, CDORevision.UNCHUNKED, CDORevision.DEPTH_NONE, true);
				resourceName.insert(0, SLASH);
				resourceName.insert(0, revision.getValue(EresourcePackage.Literals.CDO_RESOURCE_NODE__NAME));
				// The loop stops once a container ID is not a CDOID or is not an object ID.
				if (revision.getContainerID() instanceof CDOID) {
					containerID = revision.getContainerID();
				} else {
					containerID = null;
				}
			}
		} else {
			resourceName.append(UNKNOWN);
		}
		return resourceName.toString();
	}
	
	/**
	 * Each resource line is indented by three spaces and followed by its locked objects indented
	 * by six; a null map adds nothing.
	 */
	private void addLockedResourceMessage(StringBuilder sb, Map<String, List<String>> resourceToLockedObjects) {
		if (resourceToLockedObjects != null) {
			for (String resourceName : resourceToLockedObjects.keySet()) {
				sb.append(CR).append("   objects locked in resource: ").append(resourceName);
				List<String> lockedObjects = resourceToLockedObjects.get(resourceName);
				for (String object : lockedObjects) {
					sb.append(CR).append("      ").append(object);
				}
			}
		}
	}
}
