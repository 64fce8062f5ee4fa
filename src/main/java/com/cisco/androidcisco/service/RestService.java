/*
 * DataDroid request service that maps request type numbers to the operations that carry them out.
 * The numbers match those AlarmReceiver uses when it picks a RequestFactory builder, for example
 * type 3 for the video list and type 10 for the data source count.
 */
package com.cisco.androidcisco.service;

import com.cisco.androidcisco.data.operation.DataSourceCountOperation;
import com.cisco.androidcisco.data.operation.DataSourceListOperation;
import com.cisco.androidcisco.data.operation.HomeListOperation;
import com.cisco.androidcisco.data.operation.HomeListTabOperation;
import com.cisco.androidcisco.data.operation.MenuUpdateOperation;
import com.cisco.androidcisco.data.operation.ProductCategoryOperation;
import com.cisco.androidcisco.data.operation.ProductGroupOperation;
import com.cisco.androidcisco.data.operation.ProductSubCategoryOperation;
import com.cisco.androidcisco.data.operation.Product_A_Z_Operation;
import com.cisco.androidcisco.data.operation.RssFeedOperation;
import com.cisco.androidcisco.data.operation.VideoListOperation;
import com.foxykeep.datadroid.service.RequestService;

public final class RestService extends RequestService {

    @Override
    protected int getMaximumNumberOfThreads() {
        // At most three requests run at once; further requests wait for a free worker thread.
        return 3;
    }

    @Override
    public Operation getOperationForType(int requestType) {

        // Stays null for any type outside 1 to 11. Case order has no effect, so type 9 placed
        // after 11 behaves like the rest.
        Operation operation  = null;

        // A new operation instance is created for each request.
        switch (requestType) {
            case 1:
                operation = new HomeListOperation();
                break;
            case 2:
                operation = new RssFeedOperation();
                break;
            case 3:
                operation = new VideoListOperation();
                break;
            case 4:
                operation = new DataSourceListOperation();
                break;
            case 5:
                operation = new MenuUpdateOperation();
                break;
            case 6:
                operation = new ProductGroupOperation();
                break;
            case 7:
                operation = new ProductCategoryOperation();
                break;
            case 8:
                operation = new ProductSubCategoryOperation();
                break;

            case 10:
                operation = new DataSourceCountOperation();
                break;
            case 11:
                operation = new Product_A_Z_Operation();
                break;
            case 9:
                operation = new HomeListTabOperation();
                break;
        }

        return operation;
    }
}
