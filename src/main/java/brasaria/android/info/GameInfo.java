/*
 * Holds the game's current server and role details as plain strings, which other code reads, for
 * example when binding the account to a role.
 */
package brasaria.android.info;

public class GameInfo {

	// "1" 网游 (充值前须设置角色信息), "2" 单机
	public static String GameType;

	private String gameServerName;
	private String gameServerId;
	private String roleName;
	private String roleId;
	private String roleLv;
	private String roleVipLv;
	private String gameVersion;
	private String gameResVersion;

	public void setGameServerName(String gameServerName) { this.gameServerName = gameServerName; }

	public void setGameServerId(String gameServerId) { this.gameServerId = gameServerId; }
	public String getGameServerId() { return gameServerId; }

	public void setRoleName(String roleName) { this.roleName = roleName; }
	public String getRoleName() { return roleName; }

	public void setRoleId(String roleId) { this.roleId = roleId; }
	public String getRoleId() { return roleId; }

	/**
	 * The level is kept as a string and sent unchanged as the bind request's roleLevel.
	 */
	public void setRoleLv(String roleLv) { this.roleLv = roleLv; }
	public String getRoleLv() { return roleLv; }

	public void setRoleVipLv(String roleVipLv) { this.roleVipLv = roleVipLv; }
	public String getRoleVipLv() { return roleVipLv; }

	public void setGameVersion(String gameVersion) { this.gameVersion = gameVersion; }
	public String getGameVersion() { return gameVersion; }

	public void setGameResVersion(String gameResVersion) { this.gameResVersion = gameResVersion; }
	public String getGameResVersion() { return gameResVersion; }
}
