package com.zalberio.midev.xml.mws;

import com.zalberio.midev.mapping.IMapAndView;
import com.zalberio.midev.tabledepot.TableDepot;
import com.zalberio.midev.type.MIDateTimeZone;

import java.util.List;

/**
 * Top level class for the untagging of a mws.xml file.
 * <p>
 *     A list of {@link IMapAndView}'s is held within this class.
 * </p>
 */
public final class Workspace
{

	private final List<IMapAndView> m_mapAndViews;
	private final TableDepot m_tableDepot;
	/**
	 * Version, date, name and application are filled in through setters after construction. They
	 * stay null until set.
	 */
	private String m_version;
	private MIDateTimeZone m_date;
	private String m_name;
	private String m_application;

    /**
     * Constructs a workspace for the passed in {@link TableDepot} and list of {@link IMapAndView}.
     *
     * @param tableDepot TableDepot of the Workspace
     * @param mapAndViews List<IMapAndView> in Workspace
     */
    public Workspace(final TableDepot tableDepot,final List<IMapAndView> mapAndViews)
	{
        // The depot is kept so that view definitions loaded for this workspace can resolve their
        // tables against it.
        m_tableDepot = tableDepot;
        // The list is stored as given and returned by the getter, so changes made by the caller
        // stay visible through this workspace.
        m_mapAndViews = mapAndViews;
	}

	public TableDepot getTableDepot()
	{
		return m_tableDepot;
	}

    public List<IMapAndView> getMapAndViews()
    {
        return m_mapAndViews;
    }

	public String getVersion()
	{
		return m_version;
	}

	public void setVersion(final String version)
	{
		this.m_version = version;
	}

	public MIDateTimeZone getDate()
	{
		return m_date;
	}

	public void setDate(final MIDateTimeZone date)
	{
		this.m_date = date;
	}

	public String getName()
	{
		return m_name;
	}

	public void setName(final String name)
	{
		this.m_name = name;
	}

	public String getApplication()
	{
		return m_application;
	}

	public void setApplication(final String application)
	{
		this.m_application = application;
	}
}
