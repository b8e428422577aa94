/*
 * Runs a permission item upgrade as a platform upgrade step. A subclass supplies the mapping rows,
 * and afterExecuteSqlWithResult hands them to PermissionServiceHelper.appendPermItemAuthUpgrade
 * and turns its PermResult into an UpgradeResult. The version, iteration, database key and SQL
 * file arguments are not read here.
 */
package kd.tmc.fbp.service.common;

import java.util.List;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.model.PermResult;
import kd.bos.permission.servicehelper.PermUpgradeService;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 权限项授权升级基类：按已有功能点为子类给出的实体追加新功能点授权
 */
public abstract class AbstractAuthUpgradeService extends PermUpgradeService implements IUpgradeService {

    private static final Log logger = LogFactory.getLog(AbstractAuthUpgradeService.class);

    /**
     * 每行：{实体, 已有功能点, 目标实体, 新功能点, Long[]}
     */
    protected abstract List<Object[]> getAppIdEntNumMapObjList();

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        // Level warning is set before the work starts, so it holds on success and on failure.
        result.setEl("warning");
        try {
            result.setLog("Process Start");
            StringBuilder processInfo = new StringBuilder();
            PermResult permResult = PermissionServiceHelper.appendPermItemAuthUpgrade(getAppIdEntNumMapObjList(), processInfo);
            // Success follows the PermResult; only on failure is the text collected in processInfo
            // copied into the error info.
            result.setSuccess(permResult.isOk());
            if (!permResult.isOk()) {
                result.setErrorInfo(processInfo.toString());
            }
            result.setLog("Process End");
        } catch (Exception e) {
            logger.warn("Process Exception", e);
            throw new KDBizException("Process Exception" + printMyStatckTrace(e));
        }
        return result;
    }
}
