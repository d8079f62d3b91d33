/* Stand-in for CDO (see README.md): the factory type of packages used in a repository. */
package org.eclipse.emf.cdo.util;

import org.eclipse.emf.ecore.EFactory;

public interface CDOFactory extends EFactory {
}
