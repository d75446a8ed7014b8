package app.cache.request;

import android.util.Log;

import app.casecontroller.CaseController;
import app.casecontroller.ParameterId;
import protocol.request.ParameterListInfoRequest;
import protocol.request.ReadAlarmHistoryRequest;
import protocol.request.ReadEventHistoryRequest;
import protocol.request.ReadLogDataRequest;
import protocol.request.ReadLogServicesRequest;
import protocol.request.ReadParameterValuesRequest;
import protocol.request.Request;
import protocol.request.WriteParameterValuesRequest;
import protocol.request.parameter.ParameterValue;

import protocol.response.LogReadDataResponse;
import protocol.response.ParameterListResponse;
import protocol.response.ParameterReadResponse;
import protocol.response.ReadAlarmHistoryResponse;
import protocol.response.ReadEventHistoryResponse;
import protocol.response.ReadLogItemsResponse;
import protocol.response.ReadLogServiceMethodsResponse;
import rpc.message.payload.EventTime;
import app.tracking.AnalyticsLogger;

import app.util.AppHelper;

import com.obronex.casecontroller.communication.cdf.EnumerationDescription;
import com.obronex.casecontroller.communication.cdf.ParameterDescription;
import com.obronex.casecontroller.communication.cdf.StorageType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

/**
 * Handles the incoming request on different thread.
 */
public final class RequestHandlerTask implements Runnable {

    public final DemoConnection controller;
    public final CaseController caseController;
    public final Request request;

    public RequestHandlerTask(DemoConnection controller, CaseController caseController, Request request) {
        this.controller = controller;
        this.caseController = caseController;
        this.request = request;
    }

    @Override
    public void run() {
        if (caseController == null) {
            Log.e(AnalyticsLogger.trimTag("DemoConnection"), new StringBuilder("Unhandled request: ").append(request.getName()).append(" due to not having a caseController.").toString());
            return;
        }

        // handle supported request types accordingly.
        if (request instanceof WriteParameterValuesRequest) {
            WriteParameterValuesRequest writeRequest = (WriteParameterValuesRequest) request;
            for (ParameterValue parameter : writeRequest.parameters) {

                // also update the parameter linked to this one, if any
                Long parameterId = controller.virtualIoMap.get(parameter.parameterId);

                if (parameterId != null) {
                    caseController.updateParameter(new rpc.message.payload.ParameterValue(parameterId, StorageType.BOOL, (byte) 0, new byte[]{}, parameter.value));
                }

                caseController.updateParameter(new rpc.message.payload.ParameterValue(parameter.parameterId, StorageType.BOOL, (byte) 0, new byte[]{}, parameter.value));
            }
            ArrayList<ParameterReadResponse.Item> items = new ArrayList<>();
            for (ParameterValue parameter : writeRequest.parameters) {
                items.add(new ParameterReadResponse.Item(parameter.parameterId, 0));
            }
            ParameterReadResponse.Item[] itemsArray = new ParameterReadResponse.Item[items.size()];
            ParameterReadResponse response = new ParameterReadResponse(0, writeRequest.parameters.length, items.toArray(itemsArray));
            controller.dispatchResponse(request, response);
        } else if (request instanceof ReadParameterValuesRequest) {
            ReadParameterValuesRequest readRequest = (ReadParameterValuesRequest) request;
            ArrayList<rpc.message.payload.ParameterValue> parameterValues = new ArrayList<>();

            for (Long parameterId : readRequest.parameterIds) {
                ParameterDescription parameterDescription = controller.definitionFile.getParameterDescription(parameterId);

                // Return the current time in unix seconds
                if (parameterId == ParameterId.CURRENT_TIME.registerCode) {
                    parameterValues.add(new rpc.message.payload.ParameterValue(parameterId, parameterDescription.getStorageType(), (byte) 0, new byte[]{}, AppHelper.toDeviceSeconds(Calendar.getInstance())));
                    continue;
                }

                // Return locally stored parameter value
                rpc.message.payload.ParameterValue parameter = caseController.getParameterValue(parameterId);

                if (parameter != null) {
                    parameterValues.add(parameter);
                    continue;
                }

                // Return the demo's own value
                parameter = controller.demoValues.get(parameterId);

                if (parameter != null) {
                    parameterValues.add(parameter);
                    continue;
                }

                // Check the case controller once more
                parameter = caseController.getParameterValue(parameterId);

                if (parameter != null) {
                    parameterValues.add(caseController.getParameterValue(parameterId));
                    continue;
                }

                // Return handcrafted parameter value based on storage type ordinal as a fallback
                switch (parameterDescription.getStorageType().ordinal()) {
                    case 0:
                    case 1:
                    case 2:
                    case 4:
                    case 5:
                    case 11:
                        parameterValues.add(new rpc.message.payload.ParameterValue(parameterId, parameterDescription.getStorageType(), (byte) 0, new byte[]{}, 0));
                        break;
                    case 6:
                    case 7:
                        parameterValues.add(new rpc.message.payload.ParameterValue(parameterId, parameterDescription.getStorageType(), (byte) 0, new byte[]{}, 0f));
                        break;
                    case 8:
                    case 9:
                    case 10:
                        parameterValues.add(new rpc.message.payload.ParameterValue(parameterId, parameterDescription.getStorageType(), (byte) 0, new byte[]{}, ""));
                        break;
                    case 3:
                        if (parameterDescription.isEnumeratedValue()) {
                            EnumerationDescription enumerationDescription = parameterDescription.getEnumeration(controller.definitionFile);
                            if (enumerationDescription != null && enumerationDescription.getValues(caseController).length > 0) {
                                parameterValues.add(new rpc.message.payload.ParameterValue(parameterId, parameterDescription.getStorageType(), (byte) 0, new byte[]{}, enumerationDescription.getValues(caseController)[0].getValue()));
                            } else {
                                parameterValues.add(new rpc.message.payload.ParameterValue(parameterId, parameterDescription.getStorageType(), (byte) 0, new byte[]{}, 0));
                            }
                        } else {
                            parameterValues.add(new rpc.message.payload.ParameterValue(parameterId, parameterDescription.getStorageType(), (byte) 0, new byte[]{}, 0));
                        }
                        break;
                    default:
                        parameterValues.add(null);
                        break;
                }
            }
            ParameterListResponse response = new ParameterListResponse(parameterValues);
            controller.dispatchResponse(request, response);
        } else if (request instanceof ReadLogServicesRequest) {
            ReadLogServiceMethodsResponse response = new ReadLogServiceMethodsResponse(1, new int[]{0});
            controller.dispatchResponse(request, response);
        } else if (request instanceof ParameterListInfoRequest) {
            ArrayList<ReadLogItemsResponse.LogItem> items = new ArrayList<>();
            ArrayList<Long> parameterIds = controller.definitionFile.getSortedParameterUniqueIds();
            for (int i = 0; i < Math.min(parameterIds.size(), 15); i++) {
                long id = parameterIds.get(i);
                items.add(new ReadLogItemsResponse.LogItem(i, id, 0, 60L, 0L));
            }
            ReadLogItemsResponse.LogItem[] itemsArray = new ReadLogItemsResponse.LogItem[items.size()];
            ReadLogItemsResponse response = new ReadLogItemsResponse(1, items.toArray(itemsArray));
            controller.dispatchResponse(request, response);
        } else if (request instanceof ReadLogDataRequest) {
            ReadLogDataRequest readRequest = (ReadLogDataRequest) request;
            ArrayList<LogReadDataResponse.LogDataItem> items = new ArrayList<>();
            byte status = 0;
            StorageType dataType = StorageType.INT16;

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(readRequest.startTime * 1000);
            calendar.set(Calendar.SECOND, 0);
            calendar.add(Calendar.MINUTE, 1);

            long trackingTime = calendar.getTimeInMillis() / 1000;

            for (; trackingTime <= readRequest.endTime; trackingTime += readRequest.interval) {
                if (items.size() >= 50) break; // data limited to 50 items
                int timeZone = (Integer) caseController.readValue(ParameterId.DAYLIGHT_SAVING.registerCode);
                float dumpTemp = (float) (Math.random() * 3.0) - .5f;
                items.add(new LogReadDataResponse.LogDataItem(trackingTime, timeZone, dumpTemp));
            }

            LogReadDataResponse.LogDataItem[] itemsArray = new LogReadDataResponse.LogDataItem[items.size()];
            LogReadDataResponse response = new LogReadDataResponse(status, dataType, items.toArray(itemsArray));
            controller.dispatchResponse(request, response);
        } else if (request instanceof ReadAlarmHistoryRequest) {
            ReadAlarmHistoryRequest readAlarmHistoryRequest = (ReadAlarmHistoryRequest) request;
            ReadAlarmHistoryResponse response = null;
            Calendar calendar = Calendar.getInstance();
            int timeZone = (Integer) caseController.readValue(ParameterId.DAYLIGHT_SAVING.registerCode);

            if (readAlarmHistoryRequest.startId == 0xFFFFFFFFL || readAlarmHistoryRequest.startId == 0x04) {
                EventTime eventTime = new EventTime(AppHelper.toDeviceSeconds(calendar), timeZone);
                response = new ReadAlarmHistoryResponse(
                        0x04,
                        1054790L,
                        1,
                        eventTime,
                        new EventTime(0xFFFFFFFFL, 0),
                        3,
                        0L,
                        "",
                        1,
                        new ReadAlarmHistoryResponse.Alarm[]{
                                new ReadAlarmHistoryResponse.Alarm(1053670L, StorageType.INT16, 0x0B),
                        }
                );
            } else {
                calendar.add(Calendar.DAY_OF_MONTH, -1); // use yesterday

                if (readAlarmHistoryRequest.startId == 0x03) {
                    calendar.set(Calendar.HOUR_OF_DAY, 14);
                    calendar.set(Calendar.MINUTE, 0);

                    EventTime eventTime = new EventTime(AppHelper.toDeviceSeconds(calendar), timeZone);

                    response = new ReadAlarmHistoryResponse(
                            0x03,
                            1054684L,
                            0,
                            eventTime,
                            new EventTime(AppHelper.toDeviceSeconds(calendar) + 720, timeZone),
                            1,
                            0L,
                            "",
                            5,
                            new ReadAlarmHistoryResponse.Alarm[]{
                                    new ReadAlarmHistoryResponse.Alarm(1053670L, StorageType.INT16, 0x0E),
                                    new ReadAlarmHistoryResponse.Alarm(ParameterId.THERMOSTAT_AIR_TEMP.registerCode, StorageType.REAL32, 9.4f),
                                    new ReadAlarmHistoryResponse.Alarm(ParameterId.ACTUAL_CUT_OUT_TEMP.registerCode, StorageType.REAL32, 0),
                                    new ReadAlarmHistoryResponse.Alarm(1053497L, StorageType.REAL32, 9.4f),
                                    new ReadAlarmHistoryResponse.Alarm(1053500L, StorageType.REAL32, 0x08),
                            }
                    );
                } else if (readAlarmHistoryRequest.startId == 0x02) {
                    calendar.set(Calendar.HOUR_OF_DAY, 0x0D);
                    calendar.set(Calendar.MINUTE, 0x28);

                    EventTime eventTime = new EventTime(AppHelper.toDeviceSeconds(calendar), timeZone);

                    response = new ReadAlarmHistoryResponse(
                            0x02,
                            1054715L,
                            0,
                            eventTime,
                            new EventTime(AppHelper.toDeviceSeconds(calendar) + 300, timeZone),
                            3,
                            0L,
                            "",
                            4,
                            new ReadAlarmHistoryResponse.Alarm[]{
                                    new ReadAlarmHistoryResponse.Alarm(1053670L, StorageType.INT16, 0x0E),
                                    new ReadAlarmHistoryResponse.Alarm(ParameterId.THERMOSTAT_AIR_TEMP.registerCode, StorageType.REAL32, 5.2f),
                                    new ReadAlarmHistoryResponse.Alarm(ParameterId.ACTUAL_CUT_OUT_TEMP.registerCode, StorageType.REAL32, 0x00),
                                    new ReadAlarmHistoryResponse.Alarm(ParameterId.DEFROST_TIME.registerCode, StorageType.REAL32, 0x2D),
                            }
                    );
                } else if (readAlarmHistoryRequest.startId == 0x01) {
                    calendar.set(Calendar.HOUR_OF_DAY, 0x0A);
                    calendar.set(Calendar.MINUTE, 0x3A);

                    EventTime eventTime = new EventTime(AppHelper.toDeviceSeconds(calendar), timeZone);

                    response = new ReadAlarmHistoryResponse(
                            0x01,
                            1054586L,
                            0,
                            eventTime,
                            new EventTime(AppHelper.toDeviceSeconds(calendar) + 300, timeZone),
                            2,
                            0L,
                            "",
                            3,
                            new ReadAlarmHistoryResponse.Alarm[]{
                                    new ReadAlarmHistoryResponse.Alarm(1053670L, StorageType.INT16, 0x0A),
                                    new ReadAlarmHistoryResponse.Alarm(ParameterId.THERMOSTAT_AIR_TEMP.registerCode, StorageType.REAL32, 0.4f),
                                    new ReadAlarmHistoryResponse.Alarm(ParameterId.ACTUAL_CUT_OUT_TEMP.registerCode, StorageType.REAL32, 0x00),
                            }
                    );
                } else {
                    Log.e(AnalyticsLogger.trimTag("DemoConnection"), new StringBuilder("Invalid eventId for alarm request: ").append(readAlarmHistoryRequest.startId).toString());
                }
            }

            // an invalid event id gets no response
            if (response != null) {
                controller.dispatchResponse(request, response);
            }
        } else if (request instanceof ReadEventHistoryRequest) {
            ReadEventHistoryRequest readEventHistoryRequest = (ReadEventHistoryRequest) request;
            ReadEventHistoryResponse response = null;
            Calendar calendar = Calendar.getInstance();

            calendar.add(Calendar.DAY_OF_MONTH, -1); // use yesterday

            int timeZone = (Integer) caseController.readValue(ParameterId.DAYLIGHT_SAVING.registerCode);

            if (readEventHistoryRequest.startId == 0xFFFFFFFFL) {
                calendar.set(Calendar.HOUR_OF_DAY, 0x0F);
                calendar.set(Calendar.MINUTE, 0x2A);
                calendar.set(Calendar.SECOND, 0x01);

                EventTime eventTime = new EventTime(AppHelper.toDeviceSeconds(calendar), timeZone);

                response = new ReadEventHistoryResponse(0x58, eventTime, ReadEventHistoryResponse.EventType.OEM_MAKE_FACTORY, Arrays.asList(
                        new ReadEventHistoryResponse.EventData.InterfaceTypeEvent(ReadEventHistoryResponse.EventData.InterfaceTypeEvent.InterfaceType.INTERNAL),
                        new ReadEventHistoryResponse.EventData.ErrorEvent(ReadEventHistoryResponse.EventData.ErrorEvent.ErrorCode.OK)
                ));
            } else if (readEventHistoryRequest.startId == 0x57) {
                calendar.set(Calendar.HOUR_OF_DAY, 0x0B);
                calendar.set(Calendar.MINUTE, 0x03);
                calendar.set(Calendar.SECOND, 0x02);

                EventTime eventTime = new EventTime(AppHelper.toDeviceSeconds(calendar), timeZone);

                response = new ReadEventHistoryResponse(0x0D, eventTime, ReadEventHistoryResponse.EventType.DATABASE_PARAMETER_CHANGE, Arrays.asList(
                        new ReadEventHistoryResponse.EventData.ParameterIdEvent(ParameterId.THERMOSTAT_AIR_TEMP.registerCode),
                        new ReadEventHistoryResponse.EventData.InterfaceTypeEvent(ReadEventHistoryResponse.EventData.InterfaceTypeEvent.InterfaceType.RPC),
                        new ReadEventHistoryResponse.EventData.OldValueEvent(AppHelper.floatToBytes(16.0f)),
                        new ReadEventHistoryResponse.EventData.NewValueEvent(AppHelper.floatToBytes(19.0f))
                ));
            } else if (readEventHistoryRequest.startId == 0x0C) {
                calendar.set(Calendar.HOUR_OF_DAY, 0x0D);
                calendar.set(Calendar.MINUTE, 0x0E);
                calendar.set(Calendar.SECOND, 0x07);

                EventTime eventTime = new EventTime(AppHelper.toDeviceSeconds(calendar), timeZone);

                response = new ReadEventHistoryResponse(0x0C, eventTime, ReadEventHistoryResponse.EventType.OEM_MAKE_FACTORY, Arrays.asList(
                        new ReadEventHistoryResponse.EventData.InterfaceTypeEvent(ReadEventHistoryResponse.EventData.InterfaceTypeEvent.InterfaceType.INTERNAL),
                        new ReadEventHistoryResponse.EventData.ErrorEvent(ReadEventHistoryResponse.EventData.ErrorEvent.ErrorCode.RESET)
                ));
            } else if (readEventHistoryRequest.startId == 0x0B) {
                calendar.set(Calendar.HOUR_OF_DAY, 0x0B);
                calendar.set(Calendar.MINUTE, 0x03);
                calendar.set(Calendar.SECOND, 0x02);

                EventTime eventTime = new EventTime(AppHelper.toDeviceSeconds(calendar), timeZone);

                ByteBuffer typeBuffer = ByteBuffer.allocate(2).order(ByteOrder.BIG_ENDIAN);
                AppHelper.putUint16(typeBuffer, 1);
                ByteBuffer valueBuffer = ByteBuffer.allocate(2).order(ByteOrder.BIG_ENDIAN);
                AppHelper.putUint16(valueBuffer, 0);

                response = new ReadEventHistoryResponse(0x0B, eventTime, ReadEventHistoryResponse.EventType.DATABASE_PARAMETER_CHANGE, Arrays.asList(
                        new ReadEventHistoryResponse.EventData.ParameterIdEvent(ParameterId.MAIN_SWITCH.registerCode),
                        new ReadEventHistoryResponse.EventData.InterfaceTypeEvent(ReadEventHistoryResponse.EventData.InterfaceTypeEvent.InterfaceType.RPC),
                        new ReadEventHistoryResponse.EventData.OldValueEvent(typeBuffer.array()),
                        new ReadEventHistoryResponse.EventData.NewValueEvent(valueBuffer.array())
                ));
            } else if (readEventHistoryRequest.startId == 0x0A) {
                calendar.set(Calendar.HOUR_OF_DAY, 0x0A);
                calendar.set(Calendar.MINUTE, 0x3A);
                calendar.set(Calendar.SECOND, 0x00);

                EventTime eventTime = new EventTime(AppHelper.toDeviceSeconds(calendar), timeZone);

                response = new ReadEventHistoryResponse(0x0A, eventTime, ReadEventHistoryResponse.EventType.POWER_UP, Collections.<ReadEventHistoryResponse.EventData>emptyList());
            } else if (readEventHistoryRequest.startId == 0x09) {
                calendar.set(Calendar.HOUR_OF_DAY, 0x05);
                calendar.set(Calendar.MINUTE, 0x01);
                calendar.set(Calendar.SECOND, 0x25);

                EventTime eventTime = new EventTime(AppHelper.toDeviceSeconds(calendar), timeZone);

                response = new ReadEventHistoryResponse(0x01, eventTime, ReadEventHistoryResponse.EventType.UPGRADE, Arrays.asList(
                        new ReadEventHistoryResponse.EventData.OldValueEvent("0.00\u0000".getBytes()),
                        new ReadEventHistoryResponse.EventData.NewValueEvent("2.00\u0000".getBytes())
                ));
            }
            if (response == null) {
                response = ReadEventHistoryResponse.EMPTY;
            }
            controller.dispatchResponse(request, response);
        } else {
            // unsupported request type: nothing is answered
            request.getName();
        }
        controller.processQueue();
    }
}
